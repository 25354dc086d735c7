/*
 * Binds coupons to list rows, reusing convert views through an Item holder tag. Each row shows the
 * title, the remaining count, the validity period, the after-coupon price with its label shrunk,
 * and the coupon amount cut out of coupon_info. The header areas alternate red and yellow
 * backgrounds by position. The cached icon is used when present and a default otherwise, and every
 * row reports item id 0.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Coupon;
import com.brivarix.sdd.util.Contacts;

import java.util.ArrayList;

public class YhqMainAdapter extends BaseAdapter
{
    private Context mContext ;

    private ArrayList<S_Coupon> mCoupons ;

    public YhqMainAdapter( Context context , ArrayList<S_Coupon>coupons )
    {
        mContext = context ;
        mCoupons = coupons;
    }

    @Override
    public int getCount()
    {
        return mCoupons.size();
    }

    @Override
    public Object getItem( int i )
    {
        return mCoupons.get( i );
    }

    @Override
    public long getItemId( int i )
    {
        return 0;
    }

    @Override
    public View getView( int i , View view , ViewGroup viewGroup )
    {
        if( view == null )
        {
            view = LayoutInflater.from( mContext ).inflate( R.layout.yhq_main_adapter , null );
            Item item = new Item();
            item.img_icon = ( ImageView ) view.findViewById( R.id.yhq_main_adapter_img_icon );
            item.tv_etime = ( TextView ) view.findViewById( R.id.yhq_main_adapter_tv_time );
            item.tv_price = ( TextView ) view.findViewById( R.id.yhq_main_adapter_tv_zk_price );
            item.tv_src = ( TextView ) view.findViewById( R.id.yhq_main_adapter_tv_src_price );
            item.tv_title = ( TextView ) view.findViewById( R.id.yhq_main_adapter_tv_title );
            item.tv_p_1 = ( TextView ) view.findViewById( R.id.yhq_main_adapter_tv_zk_1 );
            item.lay_bg = ( RelativeLayout ) view.findViewById( R.id.yhq_main_adapter_ll_title );

            view.setTag( item );
        }

        Item item = ( Item ) view.getTag();
        S_Coupon coupon = mCoupons.get( i );
        item.tv_title.setText( coupon.title );
        item.tv_src.setText( "剩余:" + coupon.coupon_remain_count + "张" );
        item.tv_etime.setText( "使用期限:" + coupon.coupon_start_time + "--" + coupon.coupon_end_time );

        String ss = "券后价 ￥" + coupon.zk_final_price ;
        SpannableStringBuilder ssb = new SpannableStringBuilder( ss );
        // The span covers five characters (券后价, the space and ￥), drawn at 80%.
        ssb.setSpan( new RelativeSizeSpan( 0.8f ) , 0 , 5 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        item.tv_price.setText( ssb );

        // Logs the raw coupon_info at error level under tag xx on every bind.
        Log.e( "xx" , coupon.coupon_info );
        // Takes the text after the first 元减, removes every 元 and trims, so 满100元减20元 gives ￥20.
        // Without 元减, indexOf returns -1 and the substring starts at index 1, dropping only the
        // first character.
        String v = "￥"+coupon.coupon_info.substring( coupon.coupon_info.indexOf( "元减" ) + 2 ).replace( "元" , "" ).trim();
        SpannableStringBuilder ssb1 = new SpannableStringBuilder( v );
        // Only the leading ￥ is drawn at half size.
        ssb1.setSpan( new RelativeSizeSpan( 0.5f ) , 0 , 1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        item.tv_p_1.setText( ssb1 );

        // The background is set in both branches because a recycled row may carry the other
        // colour.
        if( i % 2 == 0 )
        {
            item.lay_bg.setBackgroundResource( R.drawable.bg_red1 );
        }
        else
        {
            item.lay_bg.setBackgroundResource( R.drawable.bg_yellow1 );
        }

        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( coupon.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_PRODUCT;
            // On a cache miss or a recycled bitmap the default image is shown and the coupon's
            // icon_key is cleared in the shared bean.
            coupon.icon_key = "";
        }
        item.img_icon.setImageBitmap( icon );

        // Stored last, so the holder points at the coupon now shown.
        item.coupon = coupon ;

        return view;
    }

    public class Item
    {
        public S_Coupon coupon ;
        public ImageView img_icon;
        public TextView tv_price;
        public TextView tv_src;
        public TextView tv_title;
        public TextView tv_etime;
        public TextView tv_p_1;
        public RelativeLayout lay_bg;
    }
}
