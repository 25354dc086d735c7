/*
 * Binds products to list rows laid out with discount_adapter, reusing convert views through an
 * Item holder tag and storing the product itself under the R.id.ALT tag. Rows alternate between
 * two backgrounds by position parity, and the struck-through original price is recoloured to
 * match. Each row also shows the discounted price, the cumulative volume, the title and the cached
 * icon or a default.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.util.Contacts;

import java.util.ArrayList;

public class XlAdapter extends BaseAdapter
{
    private Context mContext = null;

    private ArrayList<S_Product> s_products;

    public XlAdapter( Context context , ArrayList<S_Product> products )
    {
        mContext = context ;
        s_products = products;
    }

    @Override
    public int getCount()
    {
        return s_products.size();
    }

    @Override
    public Object getItem( int i )
    {
        return s_products.get( i );
    }

    @Override
    public long getItemId( int i )
    {
        return i;
    }

    @Override
    public View getView( int i , View view , ViewGroup viewGroup )
    {
        if( view == null )
        {
            view = LayoutInflater.from( mContext ).inflate( R.layout.discount_adapter , null );

            Item item = new Item();
            item.img = ( ImageView ) view.findViewById( R.id.discount_adapter_iv_icon );
            item.tv_name = ( TextView ) view.findViewById( R.id.discount_adapter_tv_name );
            item.tv_price = ( TextView ) view.findViewById( R.id.discount_adapter_tv_zk_price );
            item.tv_src_price = ( TextView ) view.findViewById( R.id.discount_adapter_tv_src_price );
            item.tv_sum = ( TextView ) view.findViewById( R.id.discount_adapter_tv_num );
            item.lay_bg = ( LinearLayout ) view.findViewById( R.id.discount_adapter_lay_bg );
            view.setTag( item );
        }

        Item item = ( Item ) view.getTag();
        S_Product product = s_products.get( i );
        // A keyed tag lets other code get the product from the row view alone; the holder stays
        // under the plain tag.
        view.setTag( R.id.ALT , product );

        // Strike-through replaces all paint flags, so anti-aliasing is restored on the next line.
        item.tv_src_price.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        item.tv_src_price.getPaint().setAntiAlias( true );
        item.tv_src_price.setText( "原价 ￥" + product.reserve_price );
        item.tv_sum.setText( "累计销量 : " + product.volume + "件" );

        // Even positions 0, 2, 4 use discount_bg and odd ones use discount_bg2, each with its own
        // price colour. Both properties are set every time because a recycled row may come from
        // the other parity.
        if( i % 2 == 0 )
        {
            item.lay_bg.setBackgroundResource( R.drawable.discount_bg );
            item.tv_src_price.setTextColor( 0xFFD1B2FB );
        }
        else
        {
            item.lay_bg.setBackgroundResource( R.drawable.discount_bg2 );
            item.tv_src_price.setTextColor( 0xFFFEE2BD );
        }
        // The discounted price is shown as given, with no currency sign and no number parsing.
        item.tv_price.setText( product.zk_final_price );

        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( product.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_PRODUCT;
            // On a cache miss or a recycled bitmap the default image is shown and the bean's
            // icon_key is cleared.
            product.icon_key = "";
        }
        item.img.setImageBitmap( icon );

        item.tv_name.setText( product.title );

        item.product = product;

        return view;
    }

    public class Item
    {
        public S_Product product ;
        public ImageView img ;
        public TextView tv_price ;
        public TextView tv_src_price ;
        public TextView tv_name ;
        public TextView tv_sum ;
        public LinearLayout lay_bg ;

    }
}
