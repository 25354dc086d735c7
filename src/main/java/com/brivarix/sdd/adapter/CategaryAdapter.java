/*
 * Binds a list of products to list rows, reusing the convert view and keeping its child views in
 * an Item tag. Each row shows the cached icon or a default, the title, the original price struck
 * through, and the discounted price with a smaller prefix. A badge gives the discount in tenths,
 * and its background switches when the discounted price is at most 0.59 of the original.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.util.Contacts;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 分类界面下的列表适配器
 */

public class CategaryAdapter extends BaseAdapter
{
    private Context mContext = null;

    private ArrayList<S_Product> s_products;

    public CategaryAdapter( Context context , ArrayList<S_Product> products )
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
        // A row is inflated only when the list hands over no view to recycle; the holder is filled
        // once here and reused after that.
        if( view == null )
        {
            view = LayoutInflater.from( mContext ).inflate( R.layout.categary_adapter , null );

            Item item = new Item();
            view.setTag( item );

            item.img = ( ImageView ) view.findViewById( R.id.caty_adapter_img_icon );
            item.tv_price = ( TextView ) view.findViewById( R.id.caty_adapter_tv_zk_price );
            item.tv_src = ( TextView ) view.findViewById( R.id.caty_adapter_tv_src_price );
            item.tv_zk = ( TextView ) view.findViewById( R.id.caty_adapter_tv_yhq_count );
            item.tv_title = ( TextView ) view.findViewById( R.id.caty_adapter_tv_title );
        }

        Item item = ( Item ) view.getTag();
        S_Product product = s_products.get( i );

        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( product.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_PRODUCT;
            // On a cache miss or a recycled bitmap the default image is shown and the product's
            // icon_key is cleared, which changes the shared bean as well.
            product.icon_key = "";
        }

        item.img.setImageBitmap( icon );
        item.product = product;
        item.tv_title.setText( product.title );

        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing has to be
        // switched back on right after.
        item.tv_src.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        item.tv_src.getPaint().setAntiAlias( true );
        item.tv_src.setText( "原价 ￥" + product.reserve_price );


        String v = "折后 ￥" + product.zk_final_price;
        SpannableStringBuilder ssb = new SpannableStringBuilder( v );
        // The span covers the first four characters (折后, the space and ￥) and draws them at 70%
        // size, so the number stands out.
        ssb.setSpan( new RelativeSizeSpan( 0.7f ) , 0 , 4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        item.tv_price.setText( ssb );

        float zk_final_price = Float.parseFloat( product.zk_final_price );
        float reserve_price = Float.parseFloat( product.reserve_price );
        // Both prices must parse as floats, or a NumberFormatException ends the call. For 30 over
        // 60 the ratio is 0.5, which is at most 0.59 and picks the second badge.
        float val= zk_final_price / reserve_price ;
        if( val <= 0.59 )
        {
            item.tv_zk.setBackgroundResource( R.drawable.pic_youhuiquan2 );
        }
        else
        {
            item.tv_zk.setBackgroundResource( R.drawable.pic_youhuiquan );
        }

        String ss = df.format( val );
        // Tenths of the original price. 59 over 100 formats as "0.6" and shows "6折"; 96 over 100
        // formats as "1.0" and shows "10折".
        ss = Integer.parseInt( ss.replaceAll( "\\D", "" ) )  + "折";

        item.tv_zk.setText( ss );

        return view ;
    }

    /**
     * One instance serves every getView call on this adapter; its single decimal place is what the
     * badge digits are taken from.
     */
    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * Holder stored as the row's plain tag; product is replaced on each bind.
     */
    public class Item
    {
        public S_Product product ;
        public ImageView img ;
        public TextView tv_title;
        public TextView tv_price;
        public TextView tv_src;
        public TextView tv_zk;
    }
}
