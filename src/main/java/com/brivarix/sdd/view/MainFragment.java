/*
 * Shows one product tab as a ViewFlipper that switches between the product list (child 0), a
 * loading spinner (child 1) and a failure or empty view (child 2). load requests the tab's index
 * data once and caches it on mType, and setAdapter(S_Index) then builds a banner header with
 * paging dots and two sort toggles and installs the discount adapter. Worker runnables download
 * list and banner bitmaps into MBitmapCacheManager and post messages to mHandler, which refreshes
 * the adapter or the banner images on the handler's thread. The banner advances every 3 seconds
 * through a self-rescheduling HANDLER_5 message, and list images are reloaded each time scrolling
 * stops.
 */
package com.brivarix.sdd.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.adapter.BannerPagerApapter;
import com.brivarix.sdd.adapter.XlAdapter;
import com.brivarix.sdd.adapter.ZkAdapter;
import com.brivarix.sdd.bean.S_Banner;
import com.brivarix.sdd.bean.S_Index;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.DepthPageTransformer;
import com.brivarix.sdd.util.SddDataNetUtil;
import com.brivarix.sdd.util.ViewPagerScroller;

import java.util.ArrayList;

/**
 * 首页内容
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Holds the product rows plus the banner header added by setAdapter(S_Index); the image
     * runnable reads its attached children to find the rows that need pictures.
     */
    private ListView mListView;
    // 商品图片的宽度
    private int icon_width = -1;
    // 商品图片的高度
    private int icon_height = -1;
    // 类型的数据
    private S_Type mType;
    // 重新加载按钮
    private Button btn_reload;
    // 首页布局
    private ViewFlipper mView;
    /**
     * Message codes: HANDLER_1 refreshes the adapter in obj, HANDLER_2 loads list images,
     * HANDLER_3 redraws banner images, HANDLER_5 advances the banner and schedules the next step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Contacts.HANDLER_1:
                    // 更新Adapter中的数据
                    BaseAdapter adapter = (BaseAdapter) msg.obj;
                    // msg.obj must be a BaseAdapter; loadImg always posts the current mAdapter
                    // here.
                    adapter.notifyDataSetChanged();
                    break;
                case Contacts.HANDLER_2:
                    // 启动线程下载首页的图片
                    loadImg();
                    break;
                case Contacts.HANDLER_3:
                    // 更新banner信息
                    notifyDataSetChangedBanner();
                    break;
                case Contacts.HANDLER_5:
                    // 设置banner滚动到下一个
                    bannerPager.setCurrentItem(
                            bannerPager.getCurrentItem() + 1, true);
                    // Queues the next HANDLER_5, so each step schedules the following one and the
                    // banner keeps moving until onDestroyView removes the pending message.
                    sendMsg();
                    break;
            }
        }

    };

    /**
     * mType carries the tab id and caches the loaded S_Index, so a view rebuilt for the same type
     * reuses that data without a new request.
     */
    public MainFragment(S_Type type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Child indexes are fixed by how this class uses them: 1 is the spinner, 2 is the failure
        // or empty view, and 0 holds the list.
        mView = (ViewFlipper) inflater.inflate(R.layout.main_product, container,
                false);
        mListView = (ListView) mView.findViewById(R.id.main_product_lv_content);
        btn_reload = (Button) mView.findViewById(R.id.main_product_btn_reload);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        btn_reload.setOnClickListener(this);
        // 计算商品图片的宽高
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Two square icons per row with 10 px left over, e.g. a 1080 px wide screen gives (1080 -
        // 10) / 2 = 535 px for both width and height; loadImg downloads list images at this size.
        icon_width = icon_height = (dm.widthPixels - 10) / 2;
        load();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner loop ends with the view; a rebuilt view starts its own once its banners are in.
        mHandler.removeMessages(Contacts.HANDLER_5);
    }

    /**
     * 加载
     */
    private void load() {
        // The index is fetched only once per type; after that, a rebuilt view or the reload button
        // goes straight to setAdapter.
        if (mType.mIndex == null) {
            // 加载菊花
            mView.setDisplayedChild(1);
            ImageView img = (ImageView) mView
                    .findViewById(R.id.layout_loading_img_loading);
            final AnimationDrawable drawable = (AnimationDrawable) img
                    .getDrawable();
            // The animation is stopped in the callback, whatever the result.
            drawable.start();
            // 加载首页数据
            SddDataNetUtil.getI().reqIndex(mType.id, S_Index.class,
                    new MObjectNetWorkUtil.OnDataLoadEndListener() {
                        @Override
                        public void onEnd(Object result) {
                            // 停止菊花旋转动画
                            drawable.stop();
                            // A null result means the request failed, otherwise it is an ArrayList
                            // of S_Index; failure and an empty list both show child 2.
                            if (result == null) {
                                // 加载失败，显示失败后的界面
                                mView.setDisplayedChild(2);
                            } else {
                                ArrayList<S_Index> indexs = (ArrayList<S_Index>) result;
                                if (indexs.size() <= 0) {
                                    // 没有数据
                                    // 显示没有数据的提示
                                    mView.setDisplayedChild(2);
                                } else {
                                    // 取第一条数据
                                    mType.mIndex = indexs.get(0);
                                    setAdapter(mType.mIndex);
                                }
                            }
                        }
                    });
        } else {
            setAdapter(mType.mIndex);
        }
    }

    /**
     * 设置首页的内容
     *
     * @param adapter
     */
    private void setAdapter(BaseAdapter adapter) {
        // Recording the adapter in mAdapter lets loadImg send its refresh messages to whichever
        // adapter is currently shown.
        if (mListView != null) {
            mAdapter = adapter;
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 更新banner数据
     */
    public void notifyDataSetChangedBanner() {
        // Walks only the pages the ViewPager currently holds as children; each page's tag is a
        // BannerPagerApapter.Item giving its banner and ImageView.
        if (bannerPager != null) {
            MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
            for (int i = 0; i < bannerPager.getChildCount(); i++) {
                View view = bannerPager.getChildAt(i);
                if (view != null) {
                    BannerPagerApapter.Item item = (BannerPagerApapter.Item) view.getTag();
                    Bitmap bitmap = manager.getBitmap(item.banner.icon_key);
                    // A missing or recycled cached bitmap falls back to the default banner image,
                    // and the banner's key is reset so the cache entry is not looked up as valid
                    // again.
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = Contacts.ICON_DEFAULT_BANNER;
                        item.banner.icon_key = "";
                    }
                    item.img.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Header state: bannerPager stays null until a type with banners is shown, and sendMsg and
     * notifyDataSetChangedBanner check for that; lay_count holds one dot per banner.
     */
    BannerPagerApapter bannerAdapter;
    private ViewPager bannerPager;
    LinearLayout lay_count;
    /**
     * The dot that currently has the highlighted background, or null before the first selection.
     */
    private View b_count_view;

    /**
     * 设置数据
     *
     * @param index
     */
    private void setAdapter(S_Index index) {
        // This runs from the network callback, which can arrive after the fragment has lost its
        // activity; inflating and resource lookups below need one, so the method gives up.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        // 创建Adapter
        ZkAdapter zkAdapter = new ZkAdapter(getContext(), index.re_products.get(0).products);
        // The header, including both sort toggles, exists only when there are banners; without
        // them the list shows the discount adapter alone.
        if (index.banners != null && index.banners.size() > 0) {
            // 表示ListView头的view
            View view = LayoutInflater.from(getContext()).inflate(R.layout.revolume_header, null);
            // 设置banner显示的图片的viewpager
            bannerPager = (ViewPager) view.findViewById(R.id.revolume_header_vp_icon);
            bannerPager.setPageTransformer(true, new DepthPageTransformer());
            // 表示显示banner底部的圆点
            lay_count = (LinearLayout) view.findViewById(R.id.revolume_header_ll_baner_count);
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Maps the pager's position onto a dot, e.g. with 3 banners position 101
                    // lights dot 101 % 3 = 2.
                    setBannerCountSelection(position % index.banners.size());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // 下面2个LinearLayout是按钮所在的范围，用于扩大点击的范围
            LinearLayout lay_volume = (LinearLayout) view.findViewById(R.id.revolume_header_ll_volume);
            LinearLayout lay_zk = (LinearLayout) view.findViewById(R.id.revolume_header_ll_zk);
            // 下面2个iv分别表示销量升降和折扣升降的按钮
            ImageView img_volume = (ImageView) view.findViewById(R.id.revolume_header_iv_volume);
            ImageView img_zk = (ImageView) view.findViewById(R.id.revolume_header_iv_zk);
            // Each toggle layout is cross-linked through tags: basic holds its own icon, chains
            // the other toggle's icon and CTRL the other layout. load2Adapter uses these to flip
            // the selected states.
            lay_volume.setTag(R.id.basic, img_volume);
            lay_volume.setTag(R.id.chains, img_zk);
            lay_volume.setTag(R.id.CTRL, lay_zk);
            lay_zk.setTag(R.id.basic, img_zk);
            lay_zk.setTag(R.id.chains, img_volume);
            lay_zk.setTag(R.id.CTRL, lay_volume);
            // 初始化数据
            img_zk.setSelected(true);
            lay_zk.setSelected(true);
            // 设置按钮的点击事件
            lay_volume.setOnClickListener(this);
            lay_zk.setOnClickListener(this);
            // 添加数据
            lay_zk.setTag(zkAdapter);
            // The main_tv_error tag id is used here only as a key for each toggle's product list.
            lay_zk.setTag(R.id.main_tv_error, index.re_products.get(0).products);
            // 添加销量的数据
            lay_volume.setTag(R.id.main_tv_error, index.re_products.get(1).products);
            // 添加banners
            bannerAdapter = new BannerPagerApapter(getContext(), index.banners);
            bannerPager.setAdapter(bannerAdapter);
            new ViewPagerScroller(getContext()).initViewPagerScroller(bannerPager);
            // 动态的向layout中添加圆点
            int size = getResources().getDimensionPixelOffset(R.dimen.banner_count_size);
            // Dots are spaced by 70% of their size, e.g. a 20 px dot gets a 14 px left margin.
            int space = (int) (size * 0.7);
            for (int i = 0; i < index.banners.size(); i++) {
                TextView tv = new TextView(getContext());
                tv.setBackgroundResource(R.drawable.icon_cartquan);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(space, 0, 0, 0);
                tv.setWidth(size);
                tv.setHeight(size);
                lay_count.addView(tv, lp);
            }
            // Dot 0 is highlighted first; after setCurrentItem(100) the page listener maps the
            // position to dot 100 % banner count, e.g. dot 1 for three banners.
            setBannerCountSelection(0);
            // 设置当前的位置
            bannerPager.setCurrentItem(100);
            // The header is added before the adapter is installed below, which ListView before API
            // 19 requires. Passing false for isSelectable keeps taps on the header from reaching
            // onItemClick.
            mListView.addHeaderView(view, null, false);
            // 设置显示的范围
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            // The header was inflated without a parent, so it has no layout params of its own;
            // these make it fill the list's width and wrap its content.
            view.setLayoutParams(params);
            // Banner images download on a worker thread, and that runnable starts the auto-scroll
            // loop once it finishes.
            MThreadManager.getInstant().run(new DownImgRunnable(index.banners));
        }
        mView.setDisplayedChild(0);
        setAdapter(zkAdapter);
        // 启动下载图片
        if (mHandler != null) {
            // loadImg only sees rows already attached to the list, so the 300 ms delay gives the
            // new adapter a layout pass before the images are looked up.
            Message msg = mHandler.obtainMessage(Contacts.HANDLER_2,
                    this);
            mHandler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Downloads each banner image, stores it in the bitmap cache and records the key on the
     * banner. After each one it posts HANDLER_3 so the pages update as images arrive.
     */
    private class DownImgRunnable implements Runnable {
        private ArrayList<S_Banner> mBanners;

        public DownImgRunnable(ArrayList<S_Banner> banners) {
            mBanners = banners;
        }

        @Override
        public void run() {
            for (int i = 0; i < mBanners.size(); i++) {
                S_Banner banner = mBanners.get(i);
                Bitmap bitmap = MBitmapCacheManager.getIntant(getContext()).downLoadBitmapNoThread(banner.s_icon_url, -1, -1);
                // 保存到本地
                banner.icon_key = MBitmapCacheManager.getIntant(getContext()).addLocalBitmap(bitmap);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(Contacts.HANDLER_3, MainFragment.this);
                    msg.sendToTarget();
                }
            }

            // The auto-scroll starts only after every banner has been processed.
            sendMsg();
        }
    }

    /**
     * 加载首页中的图片
     */
    public void loadImg() {
        // A worker walks the list's attached rows, whose ALT tag holds their S_Product. It reuses
        // a cached bitmap or downloads one at icon size and records the key on the product, then
        // posts HANDLER_1 so the adapter redraws with the new image.
        if (mListView != null) {
            MThreadManager.getInstant().run(new Runnable() {
                @Override
                public void run() {
                    MBitmapCacheManager manager = MBitmapCacheManager
                            .getIntant(getContext());
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        View view = mListView.getChildAt(i);
                        if (view != null) {
                            Object obj = view.getTag(R.id.ALT);
                            // 控件的ALT标签保存商品数据
                            if (obj != null && obj instanceof S_Product) {
                                S_Product product = (S_Product) obj;
                                Bitmap bitmap = manager
                                        .getBitmap(product.icon_key);

                                // A missing or recycled cached image triggers a blocking download
                                // on this worker, and the new cache key replaces the product's old
                                // one.
                                if (bitmap == null || bitmap.isRecycled()) {
                                    bitmap = manager.downLoadBitmapNoThread(
                                            product.pict_url, icon_width,
                                            icon_height);
                                    // 保存到本地
                                    product.icon_key = manager
                                            .addLocalBitmap(bitmap);

                                }
                                if (mHandler != null) {
                                    // This return ends the whole loop, not just the current row.
                                    if (mAdapter == null) {
                                        return;
                                    }
                                    // 通知ListView刷新
                                    mHandler.obtainMessage(
                                            Contacts.HANDLER_1,
                                            mAdapter).sendToTarget();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 重新加载按钮和排序按钮被点击
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The reload button re-runs load; the two header toggles switch the list between sort
        // orders.
        switch (view.getId()) {
            case R.id.main_product_btn_reload:
                load();
                break;
            case R.id.revolume_header_ll_volume:
            case R.id.revolume_header_ll_zk:
                // 为了扩大按钮的点击范围，在LinearLayout上添加了点击事件
                load2Adapter(view);

        }
    }

    /**
     * 加载相应的数据到Adapter上 更新点击按钮的样式
     */
    private void load2Adapter(View view) {
        // A toggle's plain tag caches its adapter, so the first tap builds one from the tagged
        // product list (XlAdapter for volume, ZkAdapter for discount) and later taps reuse it.
        Object obj = view.getTag();
        if (obj == null) {
            BaseAdapter adapter = null;
            ArrayList<S_Product> products = (ArrayList<S_Product>) view
                    .getTag(R.id.main_tv_error);
            if (view.getId() == R.id.revolume_header_ll_volume) {
                adapter = new XlAdapter(getContext(), products);

            }
            if (view.getId() == R.id.revolume_header_ll_zk) {
                adapter = new ZkAdapter(getContext(), products);

            }
            obj = adapter;
            view.setTag(adapter);
        }
        // The tapped toggle and its icon become selected, and the other toggle and its icon are
        // cleared through the cross-linked tags.
        View icon = (View) view.getTag(R.id.basic);
        icon.setSelected(true);
        View otherIcon = (View) view.getTag(R.id.chains);
        otherIcon.setSelected(false);
        // 更新当前按钮的数据和样式
        view.setSelected(true);
        View otherButton = (View) view.getTag(R.id.CTRL);
        otherButton.setSelected(false);
        mAdapter = (BaseAdapter) obj;
        setAdapter(mAdapter);
        // 启动下载图片
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(Contacts.HANDLER_2,
                    this);
            // As after the first load, images for the newly shown rows are requested after a 300
            // ms delay.
            mHandler.sendMessageDelayed(msg, 300);
        }
    }

    private BaseAdapter mAdapter;

    /**
     * ListView的item被点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's tag is the adapter's view holder; the product comes from whichever of the two
        // adapter types built the row.
        Object obj = view.getTag();
        if (obj != null) {
            S_Product item = null;
            if (obj instanceof XlAdapter.Item) {
                item = ((XlAdapter.Item) obj).product;
            }
            if (obj instanceof ZkAdapter.Item) {
                item = ((ZkAdapter.Item) obj).product;
            }
            Intent intent = new Intent(getContext(),
                    BrowerActivity.class);
            // The detail screen gets the product title, an empty URL and the item id as extras.
            intent.putExtra("TITLE", item.title);
            intent.putExtra("URL", "");
            intent.putExtra("ITEMID", item.num_iid);
            startActivity(intent);
        }
    }

    /**
     * 滚动状态改变
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images are loaded only when scrolling stops, for the rows visible at that moment;
        // onScroll does nothing.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 加载图片
            loadImg();
        }
    }

    /**
     * 滚动
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * 发送消息
     */
    public void sendMsg() {
        // Called by DownImgRunnable once the banners are in and by every HANDLER_5 step; each call
        // leaves exactly one advance pending, 3000 ms ahead.
        if (mHandler != null && bannerPager != null) {
            // One loop at a time: a step still queued, from a view built before, is dropped.
            mHandler.removeMessages(Contacts.HANDLER_5);
            Message msg = mHandler.obtainMessage(
                    Contacts.HANDLER_5, this);
            mHandler.sendMessageDelayed(msg, 3000);
        }
    }

    /**
     * 设置选择显示的圆点地址
     *
     * @param location
     */
    public void setBannerCountSelection(int location) {
        // The previous dot goes back to the plain background and the dot at location is
        // highlighted; location must be below the dot count, which the modulo in the page listener
        // keeps true.
        if (lay_count != null) {
            if (b_count_view != null) {
                b_count_view.setBackgroundResource(R.drawable.icon_cartquan);
            }
            b_count_view = lay_count.getChildAt(location);
            b_count_view.setBackgroundResource(R.drawable.icon_lunbo_h);
        }

    }


}
