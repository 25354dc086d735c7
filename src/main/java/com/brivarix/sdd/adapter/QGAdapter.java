/*
 * Binds flash-sale items to list rows, keeping each row's child views in an Item holder under the
 * plain tag and the current item under the R.id.ALT tag. Each bind fills prices, stock, title and
 * the cached icon. It then parses start_time with the shared SimpleDateFormat and compares it with
 * the current clock. Items that have started show the minutes since the start in the start layout.
 * Pending items show a two-digit hours, minutes and seconds countdown in the end layout. The
 * countdown is computed once per bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Qg;
import com.brivarix.sdd.util.Contacts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class QGAdapter extends BaseAdapter
{
    private Context mContext = null;

    private ArrayList<S_Qg> qgs;

    public QGAdapter( Context context , ArrayList<S_Qg> products )
    {
        mContext = context;
        qgs = products;
    }

    @Override
    public int getCount()
    {
        return qgs.size();
    }

    @Override
    public Object getItem( int i )
    {
        return qgs.get( i );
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
            view = LayoutInflater.from( mContext ).inflate( R.layout.h_qg_adapter , null );

            Item item = new Item();
            item.img = ( ImageView ) view.findViewById( R.id.h_qg_adapter_imv_icon );
            item.tv_name = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_title );
            item.tv_price = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_zk_price );
            item.tv_src_price = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_src_price );
            item.tv_count = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_num );
            item.tv_time = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_time );
            item.tv_statu = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_statu );
            item.lay_end = ( LinearLayout ) view.findViewById( R.id.h_qg_adapter_ll_e_time );
            item.lay_start = ( LinearLayout ) view.findViewById( R.id.h_qg_adapter_ll_s_time );
            item.tv_hour_1 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_hour_1 );
            item.tv_hour_2 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_hour_2 );
            item.tv_second_1 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_second_1 );
            item.tv_second_2 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_second_2 );
            item.tv_ss_1 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_ss_1 );
            item.tv_ss_2 = ( TextView ) view.findViewById( R.id.h_qg_adapter_tv_ss_2 );
            view.setTag( item );
        }

        Item item = ( Item ) view.getTag();
        S_Qg product = qgs.get( i );
        item.qg = product;
        // A second, keyed tag carries the item itself, so code holding only the row view can read
        // it without going through the holder under the plain tag.
        view.setTag( R.id.ALT , product );

        // setFlags leaves strike-through as the only paint flag, which is why anti-aliasing is set
        // again right after.
        item.tv_src_price.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        item.tv_src_price.getPaint().setAntiAlias( true );
        item.tv_src_price.setText( "原价 ￥" + product.reserve_price );

        item.tv_count.setText( "库存 : " + product.total_amount + "件" );

        String zk_price = "￥" + product.zk_final_price;
        SpannableStringBuilder ssb = new SpannableStringBuilder( zk_price );
        // Only the leading ￥ is shrunk to 60%.
        ssb.setSpan( new RelativeSizeSpan( 0.6f ) , 0 , 1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        item.tv_price.setText( ssb );

        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( product.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_PRODUCT;
            product.icon_key = "";
        }
        item.img.setImageBitmap( icon );

        item.tv_name.setText( product.title );

        try
        {
            long stime = sdf.parse( product.start_time ).getTime();
            // Elapsed milliseconds since the start: zero or more means the sale has begun, a
            // negative value means it is still ahead.
            long etime = System.currentTimeMillis() - stime ;
            if( etime >= 0 )
            {
                item.hasStart = true ;
                // Whole minutes, truncated: 150 seconds after the start shows 2.
                int minute = ( int ) ( etime / 1000 / 60 );
                item.tv_time.setText( "已开始" + minute + "分钟，数量有限" );
                item.tv_statu.setText( "抢购中" );
                item.tv_price.setBackgroundResource( R.drawable.btn_qiang1_p );
                item.tv_price.setTextColor( 0xFFFB0628 );
                // Both layouts are set in each branch because a recycled row may arrive showing
                // the other state.
                item.lay_start.setVisibility( View.VISIBLE );
                item.lay_end.setVisibility( View.GONE );
            }
            else
            {
                // Trace for a start 2 h 5 min 7 s ahead: time is 7507 s, hour is 2, minute is
                // (7507 - 7200) / 60 = 5 and ss is 7507 % 60 = 7. The boxes show 02, 05 and 07.
                int time = ( int ) ( Math.abs( etime ) / 1000 );
                int hour = time / 60 / 60;
                int minute = ( time - ( hour * 3600 ) ) / 60;
                int ss = time % 60 ;
                item.hasStart = false;
                // Above 99 hours two digits no longer fit, so every box shows 9.
                if( hour > 99 )
                {
                    item.tv_hour_1.setText( "9" );
                    item.tv_hour_2.setText( "9" );
                    item.tv_second_1.setText( "9" );
                    item.tv_second_2.setText( "9" );
                    item.tv_ss_1.setText( "9" );
                    item.tv_ss_2.setText( "9" );
                }
                else
                {
                    // Hours from 10 to 99 have exactly two characters, split across the two boxes;
                    // below 10 a leading 0 is added.
                    if( hour > 9 )
                    {
                        String h_s = hour + "";
                        item.tv_hour_1.setText( h_s.charAt( 0 ) + "" );
                        item.tv_hour_2.setText( h_s.charAt( 1 ) + "" );
                    }
                    else
                    {
                        item.tv_hour_1.setText( "0" );
                        item.tv_hour_2.setText( hour + "" );
                    }

                    if( ss > 9 )
                    {
                        String s_s = ss + "";
                        item.tv_ss_1.setText( s_s.charAt( 0 ) + "" );
                        item.tv_ss_2.setText( s_s.charAt( 1 ) + "" );
                    }
                    else
                    {
                        item.tv_ss_1.setText( "0" );
                        item.tv_ss_2.setText( ss + "" );
                    }

                    // Minutes go into the tv_second boxes and seconds into the tv_ss boxes.
                    if( minute > 9 )
                    {
                        String m_s = minute + "";
                        item.tv_second_1.setText( m_s.charAt( 0 ) + "" );
                        item.tv_second_2.setText( m_s.charAt( 1 ) + "" );
                    }
                    else
                    {
                        item.tv_second_1.setText( "0" );
                        item.tv_second_2.setText( minute + "" );
                    }
                }

                item.tv_statu.setText( "等待中" );
                item.tv_price.setBackgroundResource( R.drawable.btn_qiang2_p );
                item.tv_price.setTextColor( 0xFFFDA31C );
                item.lay_end.setVisibility( View.VISIBLE );
                item.lay_start.setVisibility( View.GONE );
            }

        }
        catch( ParseException e )
        {
            // If start_time does not match yyyy-MM-dd HH:mm:ss, the stack trace is printed and the
            // status views keep whatever an earlier binding left in this recycled row.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Parses in the device's default time zone; one instance serves every row of this adapter.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public class Item
    {
        public S_Qg qg ;
        public ImageView img;
        public TextView tv_time;
        public TextView tv_price;
        public TextView tv_src_price;
        public TextView tv_name;
        public TextView tv_statu;
        public TextView tv_count;
        public TextView tv_second_1;
        public TextView tv_second_2;
        public TextView tv_hour_1;
        public TextView tv_hour_2;
        public TextView tv_ss_1;
        public TextView tv_ss_2;
        /**
         * Set on every successful bind to record which branch ran; starts as true.
         */
        public boolean hasStart = true;
        public LinearLayout lay_start ;
        public LinearLayout lay_end;
    }
}
