/*
 * Shows a paged list of items fetched over the network, with a count header and a loading footer.
 * The first request's reply builds the header, footer and adapter. It also starts a
 * once-per-second redraw and a first image pass. Later pages load when scrolling stops at the
 * bottom of the list and are appended to the same qgs list. qgs, page, hasMore, loading and
 * mHandler are shared between the network callbacks, the worker-thread image pass and the scroll
 * listener. Tapping a started item opens BrowerActivity; tapping any other item shows one of two
 * random toasts.
 */
package com.brivarix.sdd.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.adapter.QGAdapter;
import com.brivarix.sdd.bean.S_Qg;
import com.brivarix.sdd.bean.S_Qg_Parent;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 描述： 能抢的都是手速
 */
public class H_QgFragment extends BaseFragment implements MObjectNetWorkUtil.OnDataLoadEndListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Backs the adapter; later pages are appended to this same list in place, so the existing
     * adapter sees them without being replaced.
     */
    ArrayList<S_Qg> qgs;
    Random random;
    private ImageView img_cart;
    private BaseAdapter mAdapter;
    private Handler mHandler;
    private ListView mListView;
    private View mView;
    private View loadView;
    /**
     * Page index sent with each request; it starts at 0 and moves up by one per next-page request.
     */
    private int page;
    /**
     * Page size; a reply with at least 30 rows is taken to mean more pages may follow.
     */
    private int psize;
    private boolean hasMore;
    // True while a next-page request is out, so a second stop at the bottom waits for its reply.
    private boolean loading;
    /**
     * Stays at -1 until onCreateView reads the dimension resources.
     */
    private int icon_width;
    private int icon_height;

    public H_QgFragment() {
        page = 0;
        psize = 30;
        hasMore = true;
        icon_width = -1;
        icon_height = -1;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // messages posted from loadImg's worker thread are handled there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Contacts.HANDLER_1:
                        // refreshes the list every second while the adapter exists
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            mHandler.sendEmptyMessageDelayed(Contacts.HANDLER_1, 1000);
                        }
                        break;
                    // One-shot redraw posted by loadImg for each item row it checks.
                    case Contacts.HANDLER_2:
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        random = new Random();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built only once; on later calls the saved view is reused and start() is
        // not called again, so no second first-page request goes out.
        if (mView != null) {
            container.removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.h_qg, null);
            mListView = (ListView) mView.findViewById(R.id.qg_lv_content);
            img_cart = (ImageView) mView.findViewById(R.id.h_qg_img_cart);
            img_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAli("购物车", "https://h5.m.taobao.com/mlapp/cart.html");
                }
            });
            mListView.setOnScrollListener(this);
            mListView.setOnItemClickListener(this);
            // Icon sizes are read before start(), so loadImg already has them when the first reply
            // arrives.
            icon_width = getResources().getDimensionPixelOffset(R.dimen.qg_width);
            icon_height = getResources().getDimensionPixelOffset(R.dimen.qg_height);
            start();
        }
        return mView;
    }

    /**
     * Requests the first page with type 1; the reply is a list of S_Qg_Parent and comes back
     * through onEnd below.
     */
    private void start() {
        SddDataNetUtil.getI().reqQG(1, page, psize, S_Qg_Parent.class, this);
    }

    @Override
    public void onEnd(Object o) {
        // A null or empty reply adds no header, footer or adapter, and loadImg then does nothing
        // because mAdapter stays null.
        if (o != null) {
            ArrayList<S_Qg_Parent> parents = (ArrayList<S_Qg_Parent>) o;
            if (parents.size() > 0) {
                // Only the first parent is used: its count fills the header and its qgs become the
                // list.
                View header = LayoutInflater.from(getContext()).inflate(R.layout.h_qg_header, null);
                ((TextView) header.findViewById(R.id.h_qg_header_tv_count)).setText(parents.get(0).count + "件商品等待被抢购");
                mListView.addHeaderView(header);
                qgs = parents.get(0).qgs;
                // Header and footer are added before setAdapter, as older ListView versions
                // require.
                loadView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_qg_loading, null);
                mListView.addFooterView(loadView);
                // For example, 30 rows show the footer and allow paging, while 12 rows hide it and
                // stop paging.
                if (qgs.size() >= psize) {
                    loadView.setVisibility(View.VISIBLE);
                    hasMore = true;
                } else {
                    hasMore = false;
                    loadView.setVisibility(View.GONE);
                }
                mAdapter = new QGAdapter(getContext(), qgs);
                mListView.setAdapter(mAdapter);
                // Starts the self-repeating HANDLER_1 tick. loadImg(true) waits before scanning
                // the rows.
                mHandler.sendEmptyMessageDelayed(Contacts.HANDLER_1, 1000);
                loadImg(true);
            }
        }
    }

    /**
     * Runs on a worker thread and covers only the rows currently attached to the list. A missing
     * or recycled bitmap is downloaded at icon_width by icon_height, and its new cache key is
     * stored on the bean. Each item row posts HANDLER_2, even on a cache hit, so the adapter
     * redraws on the handler's thread.
     */
    public void loadImg(final boolean sleep) {
        if (mListView != null && mAdapter != null) {
            MThreadManager.getInstant().run(new Runnable() {
                @Override
                public void run() {
                    // The 500 ms pause gives the list time to lay out its first rows before
                    // getChildCount is read.
                    if (sleep) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    MBitmapCacheManager mcm = MBitmapCacheManager.getIntant(getContext());
                    // Child views include the header and footer; their tags are not Item, so the
                    // instanceof test skips them.
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        View subView = mListView.getChildAt(i);
                        if (subView != null) {
                            Object o = subView.getTag();
                            if (o instanceof QGAdapter.Item) {
                                QGAdapter.Item item = (QGAdapter.Item) o;
                                S_Qg qg = item.qg;
                                Bitmap bm = mcm.getBitmap(qg.icon_key);
                                if (bm == null || bm.isRecycled()) {
                                    bm = mcm.downLoadBitmapNoThread(qg.pic_url, icon_width, icon_height);
                                    // The bean keeps the new cache key, so the next pass finds the
                                    // bitmap in the cache.
                                    qg.icon_key = mcm.addLocalBitmap(bm);
                                }
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(Contacts.HANDLER_2);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images and the next page load only after scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadImg(false);
            // getCount includes the header and footer. For example, header + 30 items + footer
            // gives 32, so the bottom is reached when position 31 is visible.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loading) {
                loading = true;
                // page is raised before the request and lowered again on a null reply, so the next
                // stop at the bottom retries the same page.
                page++;
                // Type 2 returns a flat list of S_Qg instead of parent objects.
                SddDataNetUtil.getI().reqQG(2, page, psize, S_Qg.class, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                    @Override
                    public void onEnd(Object o) {
                        // Cleared before the null check, so both a failed and a successful reply
                        // allow the next request.
                        loading = false;
                        if (o == null) {
                            page--;
                            return;
                        }
                        ArrayList<S_Qg> newqgs = (ArrayList<S_Qg>) o;
                        // A short page, an empty one too, hides the footer and ends paging.
                        if (newqgs.size() >= psize) {
                            hasMore = true;
                            loadView.setVisibility(View.VISIBLE);
                        } else {
                            hasMore = false;
                            loadView.setVisibility(View.GONE);
                        }
                        // Appending to qgs and notifying redraws the rows without rebuilding the
                        // adapter.
                        if (newqgs.size() > 0) {
                            qgs.addAll(newqgs);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second tick, which would otherwise keep running for good.
        mHandler.removeMessages(Contacts.HANDLER_1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only rows tagged with a QGAdapter.Item react; the header and footer views inflated in
        // onEnd get no tag here.
        Object o = view.getTag();
        if (o != null && o instanceof QGAdapter.Item) {
            QGAdapter.Item item = (QGAdapter.Item) o;
            // A started item opens BrowerActivity with the item's title and click URL as the TITLE
            // and URL extras.
            if (item.hasStart) {
                Intent intent = new Intent(getContext(), BrowerActivity.class);
                intent.putExtra("TITLE", item.qg.title);
                intent.putExtra("URL", item.qg.click_url);
                startActivity(intent);
                return;
            }
            String str;
            // nextInt(2) returns 0 or 1, picking one of the two messages with equal odds.
            if (random.nextInt(2) == 0) {
                str = "心急吃不了热豆腐噢!";
            } else {
                str = "心急泡不到辣妹噢";
            }
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
        }
    }
}
