/*
 * Loads the coupon list for the URL passed in the starting intent and shows it with a loading
 * view, a reload button on failure, and page-by-page loading while scrolling. Each request appends
 * "&page=N&psize=20" to that URL; load fetches page 0 into a new adapter and footer, and
 * onScrollStateChanged appends later pages to the same list. The page, hasMore and loading fields
 * keep those next-page requests in order, and loadImg fills the bitmap cache for visible rows on a
 * pool thread before a main-thread handler redraws the list. Tapping a coupon opens it in
 * BrowerActivity.
 */
package com.brivarix.sdd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBaseActivity;
import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.adapter.YhqMainAdapter;
import com.brivarix.sdd.bean.S_Coupon;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class YHQDetailActivity extends MBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Child 0 shows the list, child 1 the loading animation, and child 2 the failure view with the
	 * reload button.
	 */
	@Iview(R.id.yhq_detail_vf_content)
	ViewFlipper vf_content;
	@Iview(R.id.yhq_detail_btn_reload)
	Button btn_reload;
	@Iview(R.id.yhq_detail_tv_title)
	TextView tv_title;
	@Iview(R.id.yhq_detail_img_back)
	ImageView img_back;
	@Iview(R.id.layout_loading_img_loading)
	ImageView img;
	@Iview(R.id.yhq_detail_lv_content)
	ListView mListView;
	private View loadView;
	private ArrayList<S_Coupon> mCoupons;
	BaseAdapter mAdapter;
	private int page = 0;
	/**
	 * Rows asked for per page; a reply this long means another page may exist.
	 */
	private int psize = 20;
	private boolean hasMore = true;
	// True while a next-page request is out, so a second stop at the bottom waits for its reply.
	private boolean loading = false;
	private String mUrl;
	private int icon_width = -1;
	private int icon_height = -1;
	/**
	 * Built once in onCreate with page 0, so load, including a reload, always asks for the first
	 * page.
	 */
	String eUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yhq_detail);
		StatusBarCompat.setStatusBarColor(this,
				getResources().getColor(R.color.statuColor));
		String title = getIntent().getStringExtra("TITLE");
		mUrl = getIntent().getStringExtra("URL");
		icon_height = getResources().getDimensionPixelOffset(
				R.dimen.yhq_home_recommend_height);
		icon_width = getResources().getDimensionPixelOffset(
				R.dimen.yhq_home_recommend_width);
		// For example a URL ending "?cat=3" becomes "?cat=3&page=0&psize=20"; the URL is expected
		// to have a query already, since "&" is appended.
		eUrl = mUrl + "&" + "page=" + page + "&psize=" + psize;
		tv_title.setText(title);
		mListView.setPadding(0, 15, 0, 0);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		img_back.setOnClickListener(this);
		btn_reload.setOnClickListener(this);
		load();
	}

	/**
	 * The animation is started before the request and stopped in the callback whichever way it
	 * ends; a null result shows the reload view.
	 */
	private void load() {
		vf_content.setDisplayedChild(1);
		final AnimationDrawable drawable = (AnimationDrawable) img
				.getDrawable();
		drawable.start();
		SddDataNetUtil.getI().reqCouponByURL(eUrl, S_Coupon.class,
				new MObjectNetWorkUtil.OnDataLoadEndListener() {
					@Override
					public void onEnd(Object result) {
						drawable.stop();
						if (result == null) {
							vf_content.setDisplayedChild(2);
						} else {
							vf_content.setDisplayedChild(0);
							// The adapter is built on this same list, so pages added later show
							// after notifyDataSetChanged.
							mCoupons = (ArrayList<S_Coupon>) result;
							mAdapter = new YhqMainAdapter(
									YHQDetailActivity.this, mCoupons);
							loadView = LayoutInflater.from(
									YHQDetailActivity.this).inflate(
									R.layout.bottom_yhq_loading, null);
							mListView.addFooterView(loadView);
							// With psize 20, a first page of 20 keeps the footer and paging on,
							// while 8 hide the footer and stop paging.
							if (mCoupons.size() >= psize) {
								loadView.setVisibility(View.VISIBLE);
								hasMore = true;
							} else {
								hasMore = false;
								loadView.setVisibility(View.GONE);
							}
							mListView.setAdapter(mAdapter);
							// The one-second delay gives the list time to lay out rows before
							// loadImg reads their tags.
							loadImg(true);
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImg(false);
			// getCount includes the footer, so this holds only once the last row or the footer is
			// visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (hasMore && !loading) {
					loading = true;
					page++;
					// Built from mUrl rather than eUrl, so only the page number changes between
					// requests.
					String url = mUrl + "&" + "page=" + page + "&psize="
							+ psize;
					SddDataNetUtil.getI().reqCouponByURL(url, S_Coupon.class,
							new MObjectNetWorkUtil.OnDataLoadEndListener() {
								@Override
								public void onEnd(Object result) {
									loading = false;
									if (result == null) {
										// Stepping back lets the next stop at the bottom retry the
										// same page.
										page--;
									} else {
										ArrayList<S_Coupon> coupons = (ArrayList<S_Coupon>) result;
										if (coupons.size() >= psize) {
											hasMore = true;
											loadView.setVisibility(View.VISIBLE);
										} else {
											hasMore = false;
											loadView.setVisibility(View.GONE);
										}
										mCoupons.addAll(coupons);
										mAdapter.notifyDataSetChanged();
									}
								}
							});
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Redraws the list on the main thread when loadImg's worker has cached an icon; the message
	 * code is not read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * On a pool thread, downloads icons for on-screen rows that have no live cached bitmap and
	 * writes the new cache key back into each coupon.
	 */
	public void loadImg(final boolean sleep) {
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				if (sleep)
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				MBitmapCacheManager manager = MBitmapCacheManager
						.getIntant(YHQDetailActivity.this);
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View view = mListView.getChildAt(i);
					if (view != null) {
						Object obj = view.getTag();
						if (obj != null && obj instanceof YhqMainAdapter.Item) {
							YhqMainAdapter.Item item = (YhqMainAdapter.Item) obj;
							S_Coupon coupon = item.coupon;
							Bitmap icon = manager.getBitmap(coupon.icon_key);
							if (icon == null || icon.isRecycled()) {
								icon = manager.downLoadBitmapNoThread(
										coupon.pict_url, icon_width,
										icon_height);
								coupon.icon_key = manager
										.addLocalBitmap(icon);
							}
							if (mHandler != null) {
								mHandler.sendEmptyMessage(Contacts.HANDLER_8);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back image is the only other registered view, so any other click leaves the screen.
		if (v.getId() == R.id.yhq_detail_btn_reload) {
			load();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only rows tagged with a YhqMainAdapter.Item open the browser, so taps on the footer do
		// nothing.
		Object obj = v.getTag();
		if (obj != null && obj instanceof YhqMainAdapter.Item) {
			YhqMainAdapter.Item item = (YhqMainAdapter.Item) obj;
			// browser
			Intent intent = new Intent(this, BrowerActivity.class);
			intent.putExtra("TITLE", item.coupon.title);
			intent.putExtra("URL", item.coupon.coupon_click_url);
			intent.putExtra("SRC", true);
			startActivity(intent);
		}
	}
}
