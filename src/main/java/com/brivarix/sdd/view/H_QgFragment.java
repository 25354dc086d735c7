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
    ArrayList<S_Qg> qgs;
    Random random;
    private ImageView img_cart;
    private BaseAdapter mAdapter;
    private Handler mHandler;
    private ListView mListView;
    private View mView;
    private View loadView;
    private int page;
    private int psize;
    private boolean hasMore;
    // True while a next-page request is out, so a second stop at the bottom waits for its reply.
    private boolean loading;
    private int icon_width;
    private int icon_height;

    public H_QgFragment() {
        this.page = 0;
        this.psize = 30;
        this.hasMore = true;
        this.icon_width = -1;
        this.icon_height = -1;
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Contacts.HANDLER_1:
                        // refreshes the list every second while the adapter exists
                        if (H_QgFragment.this.mAdapter != null) {
                            H_QgFragment.this.mAdapter.notifyDataSetChanged();
                            H_QgFragment.this.mHandler.sendEmptyMessageDelayed(Contacts.HANDLER_1, 1000);
                            return;
                        }
                        return;
                    // One-shot refresh posted by loadImg, once per item row it handles.
                    case Contacts.HANDLER_2:
                        if (H_QgFragment.this.mAdapter != null) {
                            H_QgFragment.this.mAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        this.random = new Random();
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across calls and detached from its old parent before being returned, so
        // inflation and the first request happen only once.
        if (this.mView != null) {
            container.removeView(this.mView);
        } else {
            this.mView = inflater.inflate(R.layout.h_qg, null);
            this.mListView = (ListView) this.mView.findViewById(R.id.qg_lv_content);
            this.img_cart = (ImageView) this.mView.findViewById(R.id.h_qg_img_cart);
            this.img_cart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    H_QgFragment.this.goToAli("购物车", "https://h5.m.taobao.com/mlapp/cart.html");
                }
            });
            this.mListView.setOnScrollListener(this);
            this.mListView.setOnItemClickListener(this);
            this.icon_width = getResources().getDimensionPixelOffset(R.dimen.qg_width);
            this.icon_height = getResources().getDimensionPixelOffset(R.dimen.qg_height);
            start();
        }
        return this.mView;
    }

    private void start() {
        // Type 1 loads the first page as S_Qg_Parent. Later pages use type 2 and return S_Qg.
        SddDataNetUtil.getI().reqQG(1, this.page, this.psize, S_Qg_Parent.class, this);
    }

    /**
     * Only the first parent is used. Its count goes into the header, and its list backs the
     * adapter.
     */
    public void onEnd(Object o) {
        if (o != null) {
            ArrayList<S_Qg_Parent> parents = (ArrayList) o;
            if (parents.size() > 0) {
                View header = LayoutInflater.from(getContext()).inflate(R.layout.h_qg_header, null);
                ((TextView) header.findViewById(R.id.h_qg_header_tv_count)).setText(((S_Qg_Parent) parents.get(0)).count + "件商品等待被抢购");
                // Headers and footers are added before setAdapter, since older ListView versions
                // reject addHeaderView or addFooterView once an adapter is set.
                this.mListView.addHeaderView(header);
                this.qgs = ((S_Qg_Parent) parents.get(0)).qgs;
                this.loadView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_qg_loading, null);
                this.mListView.addFooterView(this.loadView);
                // A full page means more may follow: with psize 30, a reply of 30 items keeps
                // paging on, while 12 items hides the footer and stops it.
                if (this.qgs.size() >= this.psize) {
                    this.loadView.setVisibility(View.VISIBLE);
                    this.hasMore = true;
                } else {
                    this.hasMore = false;
                    this.loadView.setVisibility(View.GONE);
                }
                this.mAdapter = new QGAdapter(getContext(), this.qgs);
                this.mListView.setAdapter(this.mAdapter);
                // The once-per-second tick starts only after the adapter exists, because it does
                // nothing without one.
                this.mHandler.sendEmptyMessageDelayed(Contacts.HANDLER_1, 1000);
                // The first scan waits 500 ms so the list has time to lay out its rows.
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
        if (this.mListView != null && this.mAdapter != null) {
            MThreadManager.getInstant().run(new Runnable() {
                public void run() {
                    if (sleep) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    MBitmapCacheManager mcm = MBitmapCacheManager.getIntant(H_QgFragment.this.getContext());
                    for (int i = 0; i < H_QgFragment.this.mListView.getChildCount(); i++) {
                        View subView = H_QgFragment.this.mListView.getChildAt(i);
                        if (subView != null) {
                            Object o = subView.getTag();
                            if (!(o == null || !(o instanceof QGAdapter.Item))) {
                                QGAdapter.Item item = (QGAdapter.Item) o;
                                S_Qg qg = item.qg;
                                Bitmap bm = mcm.getBitmap(qg.icon_key);
                                if (bm == null || bm.isRecycled()) {
                                    bm = mcm.downLoadBitmapNoThread(qg.pic_url, H_QgFragment.this.icon_width, H_QgFragment.this.icon_height);
                                    qg.icon_key = mcm.addLocalBitmap(bm);
                                }
                                if (H_QgFragment.this.mHandler != null) {
                                    H_QgFragment.this.mHandler.sendEmptyMessage(Contacts.HANDLER_2);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Images and the next page load only after scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadImg(false);
            // getCount includes the header and footer rows, so this fires when the footer row
            // becomes the last visible position, and only while hasMore is set.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && this.hasMore && !this.loading) {
                // The page is advanced before the request and rolled back on a null result, so the
                // next idle stop at the bottom retries the same page.
                this.loading = true;
                this.page++;
                SddDataNetUtil.getI().reqQG(2, this.page, this.psize, S_Qg.class, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                    public void onEnd(Object o) {
                        H_QgFragment.this.loading = false;
                        if (o == null) {
                            H_QgFragment.this.page = H_QgFragment.this.page - 1;
                            return;
                        }
                        ArrayList<S_Qg> newqgs = (ArrayList) o;
                        // A short page, an empty one too, hides the footer and ends paging.
                        if (newqgs.size() >= H_QgFragment.this.psize) {
                            H_QgFragment.this.hasMore = true;
                            H_QgFragment.this.loadView.setVisibility(View.VISIBLE);
                        } else {
                            H_QgFragment.this.hasMore = false;
                            H_QgFragment.this.loadView.setVisibility(View.GONE);
                        }
                        if (newqgs.size() > 0) {
                            H_QgFragment.this.qgs.addAll(newqgs);
                            H_QgFragment.this.mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second tick, which would otherwise keep running for good.
        this.mHandler.removeMessages(Contacts.HANDLER_1);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Object o = view.getTag();
        // Only rows tagged with a QGAdapter.Item react. Untagged header and footer rows are
        // ignored.
        if (o != null && (o instanceof QGAdapter.Item)) {
            QGAdapter.Item item = (QGAdapter.Item) o;
            if (item.hasStart) {
                Intent intent = new Intent(getContext(), BrowerActivity.class);
                intent.putExtra("TITLE", item.qg.title);
                intent.putExtra("URL", item.qg.click_url);
                startActivity(intent);
                return;
            }
            String str;
            // nextInt(2) returns 0 or 1, so each message shows with equal chance.
            if (this.random.nextInt(2) == 0) {
                str = "心急吃不了热豆腐噢!";
            } else {
                str = "心急泡不到辣妹噢";
            }
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
        }
    }
}
