/*
 * Supplies RecyclerView rows for coupons. onCreateViewHolder inflates yhq_header_today_adapter,
 * attaches the constructor's listener if there is one, and wraps the view in a YhqTodayHolder.
 * onBindViewHolder then fills that holder's image, name, coupon amount and after-coupon price, and
 * stores the coupon on it.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Coupon;
import com.brivarix.sdd.util.Contacts;

import java.util.ArrayList;

public class YhqTodayAdapter extends RecyclerView.Adapter<YhqTodayHolder>
{

    private Context mContext;
    private ArrayList<S_Coupon> s_coupons;

    public YhqTodayAdapter( Context context , ArrayList<S_Coupon> coupons , View.OnClickListener listener )
    {
        mContext = context;
        s_coupons = coupons;
        mListener = listener ;
    }

    private View.OnClickListener mListener ;

    @Override
    public YhqTodayHolder onCreateViewHolder( ViewGroup parent , int viewType )
    {
        View view = LayoutInflater.from( mContext ).inflate( R.layout.yhq_header_today_adapter , null );
        if( mListener != null )
        {
            // Set once per created view, so rebinding it for another coupon keeps the listener; a
            // null listener leaves rows with no click handler.
            view.setOnClickListener( mListener );
        }
        YhqTodayHolder holder = new YhqTodayHolder( view );
        return holder;
    }

    @Override
    public void onBindViewHolder( YhqTodayHolder holder , int i )
    {
        S_Coupon coupon = s_coupons.get( i );
        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( coupon.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_PRODUCT;
            // Falls back to the default image and clears icon_key on the shared coupon.
            coupon.icon_key = "";
        }
        holder.img.setImageBitmap( icon );
        holder.coupon = coupon ;

        holder.tv_name.setText( coupon.title );
        // Same extraction as the main coupon list: the text after the first 元减 with every 元
        // removed, so 满100元减20元 is shown as 券 ￥20.
        String v = "￥" + coupon.coupon_info.substring( coupon.coupon_info.indexOf( "元减" ) + 2 ).replace( "元" , "" ).trim() ;
        holder.tv_coupon_price.setText( "券 " + v );
        holder.tv_price.setText( "券后:￥"+ coupon.zk_final_price );

    }

    @Override
    public long getItemId( int i )
    {
        return i;
    }

    @Override
    public int getItemCount()
    {
        return s_coupons.size();
    }
}
