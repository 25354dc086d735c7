/*
 * Shows an endlessly swipeable set of banner pages in a ViewPager, mapping every page position
 * back onto the banner list with a modulo. Pages the pager drops are cached and reused before any
 * new layout is inflated. Each page keeps an Item tag with its current banner and image view. The
 * adapter is also the click listener, and uses that tag to open ProductListActivity with the
 * banner's name and URL.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.ProductListActivity;
import com.brivarix.sdd.bean.S_Banner;
import com.brivarix.sdd.util.Contacts;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 轮播图适配器
 */

public class BannerPagerApapter extends PagerAdapter implements View.OnClickListener
{
    private Context mContext = null;

    private ArrayList<S_Banner> mBanners;

    /**
     * Holds the pages that destroyItem detached. instantiateItem reuses the first of them before
     * inflating anything, so only as many views exist as the pager has held at once.
     */
    private LinkedList<View> mViewCache = null;

    public BannerPagerApapter( Context context , ArrayList<S_Banner> banners )
    {
        mBanners = banners ;
        mContext = context ;
        mViewCache = new LinkedList<View>();
    }

    //返回 最大值，实现左右滑动
    @Override
    public int getCount()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject( View view , Object object )
    {
        return view == object;
    }

    //从屏幕中销毁视图
    @Override
    public void destroyItem( ViewGroup view , int position , Object object )
    {

        View contentView = ( View ) object ;
        view.removeView( contentView );
        mViewCache.add( contentView );
    }


    @Override
    public Object instantiateItem( ViewGroup container , int position )
    {
        // The list must not be empty, or the modulo divides by zero. With 3 banners, position 7
        // maps to index 7 % 3 = 1.
        S_Banner banner = mBanners.get( position % mBanners.size() );
        View view ;
        if( mViewCache.size() == 0 )
        {
            view = LayoutInflater.from( mContext ).inflate( R.layout.banner_icon , null );
            // Only fresh views get the listener and the tag here; views taken from the cache
            // already carry both.
            view.setOnClickListener(this);

            ImageView img = ( ImageView ) view.findViewById( R.id.banner_iv_icon );
            Item item = new Item();
            item.banner = banner;
            item.img = img;

            view.setTag( item );
        }
        else
        {
            view = mViewCache.removeFirst();
        }
        Item item = ( Item ) view.getTag();
        // Set on every call because a cached view may still point at the banner it showed before,
        // and onClick reads this field.
        item.banner = banner;

        Bitmap icon = MBitmapCacheManager.getIntant( mContext ).getBitmap( banner.icon_key );
        if( icon == null || icon.isRecycled() )
        {
            icon = Contacts.ICON_DEFAULT_BANNER;
            // On a cache miss or a recycled bitmap the default image is shown and the bean's
            // icon_key is cleared in the shared list.
            banner.icon_key = "";
        }
        item.img.setImageBitmap( icon );

        container.addView( view );
        return view;
    }

    @Override
    public void onClick( View view )
    {
        Item item = ( Item ) view.getTag();
        Intent intent = new Intent( mContext , ProductListActivity.class );
        intent.putExtra( "TITLE" , item.banner.s_name );
        intent.putExtra( "URL" , item.banner.s_url );
        mContext.startActivity( intent );
    }

    public class Item
    {
        public S_Banner banner;
        public ImageView img;
    }
}
