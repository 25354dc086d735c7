/*
 * Shows a coupon search screen with tappable hot keywords and the user's search history, runs
 * keyword searches, and pages the results into a list. Hot keys and history are kept in the "sdd"
 * SharedPreferences as strings joined by '_', and fillKeys lays them out as rows of four tappable
 * cells. Tapping a cell only fills the edit box; the search button in onClick saves the term to
 * history, resets page to 0 and loads the first page. onScrollStateChanged loads icons for the
 * visible rows and asks for the next page, and the page, hasmore and loading fields keep those
 * requests in order.
 */
package com.brivarix.sdd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBaseActivity;
import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.brivarix.sdd.R;
import com.brivarix.sdd.adapter.YhqMainAdapter;
import com.brivarix.sdd.bean.S_Coupon;
import com.brivarix.sdd.bean.S_Coupon_Search;
import com.brivarix.sdd.bean.S_Search_Key;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class SearchCouponActivity extends MBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Child 0 shows the history and hot-key panels, child 1 the result list, and child 2 the
	 * status text shown while searching or after a failed search.
	 */
	@Iview(R.id.search_vf_content)
	ViewFlipper flipper;
	// history
	@Iview(R.id.search_ll_near)
	LinearLayout lay_history;
	@Iview(R.id.search_rl_history)
	RelativeLayout lay_history_title;
	// hot
	@Iview(R.id.search_ll_hot)
	LinearLayout lay_hot;
	@Iview(R.id.search_et_val)
	EditText et_val;
	/**
	 * Pixel size that loadImg passes to the bitmap download; -1 until onCreate reads the dimens.
	 */
	private int icon_width = -1;
	private int icon_height = -1;
	@Iview(R.id.search_btn_history_clear)
	Button btn_clear;
	/**
	 * Holds "H_KEY" (hot keys) and "H_HISTORY" (past searches, newest first), both joined by '_'.
	 */
	SharedPreferences sp;
	@Iview(R.id.search_tv_search)
	Button tv_search;
	@Iview(R.id.search_title_img_icon2)
	ImageView img_del;
	@Iview(R.id.search_result_tv_sum)
	TextView tv_result_sum;
	@Iview(R.id.search_lv_content)
	ListView mListView;
	@Iview(R.id.search_tv_searching)
	TextView tv_searching;
	private View loadingView;
	private BaseAdapter mAdapter;

	/**
	 * Shared by every key cell; it copies the cell's text into the box with the cursor at the end,
	 * but does not start a search.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			et_val.setText(tv.getText());
			et_val.setSelection(et_val.getText().length());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_coupon);
		StatusBarCompat.setStatusBarColor(this,
				getResources().getColor(R.color.statuColor));
		icon_height = getResources().getDimensionPixelOffset(
				R.dimen.yhq_home_recommend_height);
		icon_width = getResources().getDimensionPixelOffset(
				R.dimen.yhq_home_recommend_width);
		flipper.setDisplayedChild(0);
		// default hot search keys
		String d_keys = "裤子_连衣裙_围巾_毛衣_棉服_大衣_化妆品_口红_羽绒服_外套_电器_美容";
		sp = getSharedPreferences("sdd", MODE_PRIVATE);
		// The built-in default applies only until reqHot below has stored a server list once.
		String keys = sp.getString("H_KEY", d_keys);
		String history = sp.getString("H_HISTORY", "");
		String[] keys_val = keys.split("_");
		// The history panel stays hidden, as in the layout, when nothing has been saved yet.
		if (history != null && !history.equals("")) {
			String[] historys = history.split("_");
			lay_history.setVisibility(View.VISIBLE);
			lay_history_title.setVisibility(View.VISIBLE);
			fillKeys(historys, lay_history, listener, false);
		}
		fillKeys(keys_val, lay_hot, listener, true);
		// listeners
		mListView.setOnItemClickListener(this);
		tv_search.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		img_del.setOnClickListener(this);
		et_val.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					img_del.setVisibility(View.VISIBLE);
				} else {
					img_del.setVisibility(View.INVISIBLE);
				}
				// Emptying the box returns to the key panels, whichever child was shown.
				if (s.length() == 0) {
					flipper.setDisplayedChild(0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The fetched keys are only saved; this screen keeps showing the older list, and the new
		// one appears on the next onCreate.
		SddDataNetUtil.getI().reqHot(S_Search_Key.class,
				new MObjectNetWorkUtil.OnDataLoadEndListener() {
					@Override
					public void onEnd(Object result) {
						if (result != null) {
							ArrayList<S_Search_Key> keys = (ArrayList<S_Search_Key>) result;
							StringBuffer val = new StringBuffer(100);
							for (int i = 0; i < keys.size(); i++) {
								// This leaves a trailing '_', which is harmless because
								// String.split drops trailing empty strings.
								val.append(keys.get(i).key + "_");
							}
							sp.edit().remove("H_KEY")
									.putString("H_KEY", val.toString())
									.commit();
						}
					}
				});

	}

	/**
	 * Lays the keys out four to a row inside parent, reusing rows and cells already there and
	 * creating them only when missing, so the same panel can be filled again after a new search.
	 */
	private void fillKeys(String[] keys_val, LinearLayout parent,
			View.OnClickListener listener, boolean moreColor) {
		int size = keys_val.length;
		// For example 6 keys give ceil(1.5) = 2 rows; cells 6 and 7 of the second row are made
		// INVISIBLE rather than GONE, so they still take up their quarter of the width.
		int line = (int) Math.ceil(size / 4.0f);
		int left = getResources().getDimensionPixelOffset(R.dimen.search_margin);
		int space = getResources().getDimensionPixelOffset(R.dimen.search_space);
		for (int i = 0; i < line; i++) {
			LinearLayout lay = (LinearLayout) parent.getChildAt(i);
			if (lay == null) {
				lay = new LinearLayout(this);
				parent.addView(lay);
			}
			for (int z = 0; z < 4; z++) {
				TextView tv = (TextView) lay.getChildAt(z);
				if (tv == null) {
					tv = new TextView(this);
					lay.addView(tv);
				}
				int index = i * 4 + z;
				if (index >= size) {
					tv.setVisibility(View.INVISIBLE);
				} else {
					tv.setVisibility(View.VISIBLE);
					// History entries are stored as "A#key#B"; the markers are stripped for
					// display and do nothing to hot keys, which carry none.
					tv.setText(keys_val[index].replace("A#", "")
							.replace("#B", ""));
				}
				tv.setClickable(true);
				tv.setFocusable(true);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(13);
				tv.setOnClickListener(listener);
				// A weight of 1 on each of the four cells splits the row evenly.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params.leftMargin = left;
				params.rightMargin = left;
				params.topMargin = left;
				params.bottomMargin = left;
				tv.setPadding(5, space, 5, space);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(params);
				// With moreColor, columns 0 and 2 get the red style, so hot keys alternate red and
				// grey across each row.
				if (z % 2 == 0 && moreColor) {
					tv.setBackgroundResource(R.drawable.hot_search_red);
					tv.setTextColor(getResources().getColor(R.color.statuColor));
				} else {
					tv.setBackgroundResource(R.drawable.hot_search);
					tv.setTextColor(0xff8a8a8a);
				}
			}
		}
	}

	/**
	 * page is the zero-based page last asked for, and psize the page size sent to the server and
	 * used to tell a full page from the last one.
	 */
	int page = 0;
	int psize = 30;
	String search_val = "";
	/**
	 * The adapter is given this same list, so later pages are appended here and then shown with
	 * notifyDataSetChanged.
	 */
	public ArrayList<S_Coupon> mCoupons = new ArrayList<S_Coupon>();

	@Override
	public void onClick(View view) {
		// Clears both the stored history and the built rows, so the next fillKeys into lay_history
		// starts from empty rows.
		if (view.getId() == R.id.search_btn_history_clear) {
			sp.edit().remove("H_HISTORY").commit();
			lay_history.removeAllViews();
			lay_history.setVisibility(View.GONE);
			lay_history_title.setVisibility(View.GONE);
		} else if (view.getId() == R.id.search_title_img_icon2) {
			et_val.setText("");
			MUtil.showInput(this, et_val);
		} else {
			// 搜索
			search_val = et_val.getText().toString().trim();
			if (search_val != null && !search_val.equals("")) {
				MUtil.hiddenInput(this, et_val);
				// history entries are stored as "A#key#B" joined by '_', newest first
				String entry = "A#" + search_val + "#B_";
				String history = sp.getString("H_HISTORY", "").replace(entry, "");
				history = entry + history;
				sp.edit().putString("H_HISTORY", history).commit();
				String[] historys = history.split("_");
				lay_history.setVisibility(View.VISIBLE);
				lay_history_title.setVisibility(View.VISIBLE);
				fillKeys(historys, lay_history, listener, false);

				flipper.setDisplayedChild(2);
				tv_searching.setText("正在搜索");
				// Setting page back to 0 is also what makes a next-page reply of the previous
				// search fail its asked check and be ignored.
				page = 0;
				SddDataNetUtil.getI().reqSearch(search_val, 2, page, psize,
						S_Coupon_Search.class,
						new MObjectNetWorkUtil.OnDataLoadEndListener() {
							@Override
							public void onEnd(Object result) {
								// An empty reply counts as a failed search.
								if (result == null || ((ArrayList<S_Coupon_Search>) result).isEmpty()) {
									tv_searching.setText("搜索失败，请重试");
								} else {
									ArrayList<S_Coupon_Search> searchs = (ArrayList<S_Coupon_Search>) result;
									// Only the first element is read.
									S_Coupon_Search search = searchs.get(0);
									mCoupons.clear();
									if (search.coupons != null) {
										mCoupons.addAll(search.coupons);
									}
									tv_result_sum
											.setText(Html
													.fromHtml("共找出<font color='#FB0628'>"
															+ search.num
															+ "</font>张优惠券"));
									// The footer is added only once per activity; later searches
									// reuse it and only toggle its visibility.
									if (loadingView == null) {
										loadingView = LayoutInflater.from(
												SearchCouponActivity.this)
												.inflate(
														R.layout.bottom_yhq_loading,
														null);
										mListView.addFooterView(loadingView);
									}
									// A full page means more may follow: with psize 30, 30 coupons
									// show the footer and allow paging, while 12 hide it and stop
									// paging.
									if (mCoupons.size() >= psize) {
										loadingView.setVisibility(View.VISIBLE);
										hasmore = true;
									} else {
										loadingView.setVisibility(View.GONE);
										hasmore = false;
									}
									flipper.setDisplayedChild(1);
									// A new adapter is set for every search, so the list starts
									// again at its top.
									mAdapter = new YhqMainAdapter(
											SearchCouponActivity.this,
											mCoupons);
									mListView.setAdapter(mAdapter);
									mListView.setOnScrollListener(SearchCouponActivity.this);
									// The one-second delay in loadImg gives the list time to lay
									// out rows before their tags are read.
									loadImg(true);
								}
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Any result or status child goes back to the key panels; only from the panels does Back
		// close the screen.
		int index = flipper.getDisplayedChild();
		if (index != 0) {
			flipper.setDisplayedChild(0);
		} else {
			finish();
		}
	}

	/**
	 * False once a page came back short or empty, which stops further page requests until the next
	 * search.
	 */
	private boolean hasmore = true;
	// True while a next-page request is out, so a second stop at the bottom waits for its reply.
	private boolean loading = false;
	/**
	 * Runs on the main thread, so loadImg's worker can trigger a list refresh; the message code is
	 * not read.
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
	 * On a pool thread, fills the bitmap cache for the rows now on screen, then asks the handler
	 * to redraw; sleep adds a one-second wait before starting.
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
						.getIntant(SearchCouponActivity.this);
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View view = mListView.getChildAt(i);
					if (view != null) {
						Object obj = view.getTag();
						if (obj != null && obj instanceof YhqMainAdapter.Item) {
							YhqMainAdapter.Item item = (YhqMainAdapter.Item) obj;
							S_Coupon coupon = item.coupon;
							Bitmap icon = manager.getBitmap(coupon.icon_key);
							// A missing or recycled bitmap is downloaded at the icon size and its
							// new cache key is written back into the coupon, so the adapter finds
							// it on the next draw.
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Icons and paging are only handled once scrolling stops, not on every scroll step.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImg(false);
			if (search_val != null && !search_val.equals("") && hasmore && !loading) {
				// getCount includes the footer, so this holds only when the footer or the last row
				// is on screen.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loading = true;
					page++;
					final int asked = page;
					SddDataNetUtil.getI().reqSearch(search_val, 2, page, psize,
							S_Coupon_Search.class,
							new MObjectNetWorkUtil.OnDataLoadEndListener() {
								@Override
								public void onEnd(Object result) {
									loading = false;
									// A new search has set page back to 0 since, so this page
									// of the earlier one is dropped.
									if (asked != page) {
										return;
									}
									if (result == null) {
										// Stepping back after a failed reply makes the next stop
										// at the bottom ask for the same page again.
										page--;
									} else {
										ArrayList<S_Coupon_Search> searchs = (ArrayList<S_Coupon_Search>) result;
										if (searchs.size() > 0) {
											S_Coupon_Search s_search = searchs
													.get(0);
											// The same full-page rule as the first page decides
											// whether the footer stays visible.
											if (s_search.coupons != null
													&& s_search.coupons.size() >= psize) {
												hasmore = true;
												loadingView.setVisibility(View.VISIBLE);
											} else {
												hasmore = false;
												loadingView.setVisibility(View.GONE);
											}
											if (s_search.coupons != null
													&& s_search.coupons.size() != 0) {
												mCoupons.addAll(s_search.coupons);
												mAdapter.notifyDataSetChanged();
											}
										} else {
											hasmore = false;
											loadingView.setVisibility(View.GONE);
										}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only rows tagged with a YhqMainAdapter.Item open the browser; the loading footer has no
		// such tag and is ignored.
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
