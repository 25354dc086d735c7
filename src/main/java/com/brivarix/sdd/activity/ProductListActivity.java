/*
 * Shows a paged grid of products fetched from the URL extra, adding page and psize query
 * parameters. The ViewFlipper shows child 1 while the first page loads, child 2 with a reload
 * button on failure, and child 0 with the grid on success. Later pages are requested when
 * scrolling stops at the bottom and are appended to the same list. Images for the visible cells
 * are fetched on a worker thread into MBitmapCacheManager, and a handler message refreshes the
 * adapter. Tapping a product opens BrowerActivity.
 */
package com.brivarix.sdd.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBaseActivity;
import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.adapter.CategaryAdapter;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;
import com.brivarix.sdd.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class ProductListActivity extends MBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	@Iview(R.id.caty_img_back)
	ImageView img_back;

	@Iview(R.id.caty_tv_title)
	TextView tv_title;

	@Iview(R.id.caty_gv_content)
	GridViewWithHeaderAndFooter mGridView;

	@Iview(R.id.caty_detail_vf_content)
	ViewFlipper vf_content;

	@Iview(R.id.caty_detail_btn_reload)
	Button btn_reload;

	@Iview(R.id.layout_loading_img_loading)
	ImageView img_loading;

	CategaryAdapter mAdapter;

	/**
	 * page is a zero-based page index and psize is the page size. A reply shorter than psize ends
	 * paging.
	 */
	private int page = 0;
	private int psize = 30;

	private boolean hasMore = true;
	// True while a next-page request is out, so a second stop at the bottom waits for its reply.
	private boolean loading = false;
	private View loadView;
	ArrayList<S_Product> products;
	/**
	 * Parameters are appended with "&", so the URL extra must already carry a query. eUrl is the
	 * first-page URL, such as base + "&page=0&psize=30".
	 */
	String mUrl = "";
	String eUrl = "";

	/**
	 * Each cell is square at half the screen width less a 10 px gap. For example, a 1080 px screen
	 * gives (1080 - 10) / 2 = 535 px.
	 */
	private int icon_width = -1;
	private int icon_height = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cagegary_datail);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.statuColor));
		String title = getIntent().getStringExtra("TITLE");
		mUrl = getIntent().getStringExtra("URL");
		eUrl = mUrl + "&page=" + page + "&psize=" + psize;

		tv_title.setText(title);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		icon_width = icon_height = (dm.widthPixels - 10) / 2;

		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);

		btn_reload.setOnClickListener(this);
		img_back.setOnClickListener(this);

		load();
	}

	/**
	 * Each call requests eUrl, which is page 0. On success it builds a new adapter over the reply
	 * and attaches a footer loading view. The reload button calls it again after a failure.
	 */
	private void load() {
		vf_content.setDisplayedChild(1);
		final AnimationDrawable drawable = (AnimationDrawable) img_loading.getDrawable();
		drawable.start();
		SddDataNetUtil.getI().reqProdctByUrl(eUrl, S_Product.class, new MObjectNetWorkUtil.OnDataLoadEndListener() {
			@Override
			public void onEnd(Object o) {
				drawable.stop();
				if (o == null) {
					vf_content.setDisplayedChild(2);
				} else {
					vf_content.setDisplayedChild(0);
					products = (ArrayList<S_Product>) o;
					mAdapter = new CategaryAdapter(ProductListActivity.this, products);

					loadView = LayoutInflater.from(ProductListActivity.this).inflate(R.layout.bottom_loading, null);
					mGridView.addFooterView(loadView);

					// A full page suggests more may follow. With psize 30, a reply of 30 shows the
					// footer and keeps hasMore, while a reply of 12 hides it.
					if (products.size() >= psize) {
						loadView.setVisibility(View.VISIBLE);
						hasMore = true;
					} else {
						hasMore = false;
						loadView.setVisibility(View.GONE);
					}
					mGridView.setAdapter(mAdapter);
					// The one-second wait on the worker thread gives the grid time to lay out its
					// children after setAdapter before they are scanned.
					loadImg(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caty_detail_btn_reload:
			load();
			break;
		case R.id.caty_img_back:
			finish();
			break;
		}
	}

	/**
	 * Scans only the grid children now on screen whose tag is a CategaryAdapter.Item. A bitmap
	 * missing from the cache or recycled is downloaded at cell size on the worker thread, and its
	 * new cache key is stored on the product. One refresh message is sent for each item.
	 */
	public void loadImg(final boolean sleep) {
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				if (sleep) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MBitmapCacheManager manager = MBitmapCacheManager.getIntant(ProductListActivity.this);
				for (int i = 0; i < mGridView.getChildCount(); i++) {
					View view = mGridView.getChildAt(i);
					if (view != null) {
						Object obj = view.getTag();
						if (obj != null && obj instanceof CategaryAdapter.Item) {
							CategaryAdapter.Item item = (CategaryAdapter.Item) obj;
							S_Product product = item.product;
							Bitmap icon = manager.getBitmap(product.icon_key);
							if (icon == null || icon.isRecycled()) {
								icon = manager.downLoadBitmapNoThread(product.pict_url, icon_width, icon_height);
								product.icon_key = manager.addLocalBitmap(icon);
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

	/**
	 * The Handler is made with the activity on the main thread, so handleMessage runs there. The
	 * message content is ignored, and it only triggers notifyDataSetChanged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Each time scrolling stops, images are fetched for the cells then visible.
			loadImg(false);
			// The next page is requested only when scrolling stops with the last position visible,
			// hasMore is set and no page request is out.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (hasMore && !loading) {
					loading = true;
					// page is advanced before the request, and a failed reply rolls it back. If
					// page 1 fails, for example, page returns to 0 and the next stop at the bottom
					// asks for page 1 again.
					page++;
					String url = mUrl + "&page=" + page + "&psize=" + psize;
					SddDataNetUtil.getI().reqProdctByUrl(url, S_Product.class,
							new MObjectNetWorkUtil.OnDataLoadEndListener() {
						@Override
						public void onEnd(Object o) {
							loading = false;
							if (o == null) {
								page--;
							} else {
								ArrayList<S_Product> cproducts = (ArrayList<S_Product>) o;
								// The same full-page rule as the first page decides whether to
								// keep the footer and paging.
								if (cproducts.size() >= psize) {
									hasMore = true;
									loadView.setVisibility(View.VISIBLE);
								} else {
									hasMore = false;
									loadView.setVisibility(View.GONE);
								}
								// New items are appended after the existing ones, and the adapter
								// is told to redraw.
								products.addAll(cproducts);
								mAdapter.notifyDataSetChanged();
							}
						}

					});
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter sets this tag. Only an Item tag carries the product.
		Object obj = view.getTag();
		if (obj != null) {
			S_Product product = null;
			if (obj instanceof CategaryAdapter.Item) {
				product = ((CategaryAdapter.Item) obj).product;
			}
			Intent intent = new Intent(ProductListActivity.this, BrowerActivity.class);
			intent.putExtra("TITLE", product.title);
			intent.putExtra("URL", product.item_url);
			// SRC is not set, so BrowerActivity first tries the AlibcTradeUtil path with this item
			// id and falls back to the URL.
			intent.putExtra("ITEMID", product.num_iid);
			startActivity(intent);
		}
	}
}
