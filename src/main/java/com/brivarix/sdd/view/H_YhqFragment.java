/*
 * Shows a coupon home screen whose ViewFlipper switches between content (child 0), a loading
 * animation (child 1) and a reload state (child 2). load() asks for the first page, and onEnd
 * builds a header with a horizontal today strip and category tiles, then fills the ListView.
 * Worker threads from MThreadManager put downloaded images into MBitmapCacheManager and post to
 * mHandler, which refreshes adapters and icons on its own thread. When scrolling stops on the last
 * row, the next page is requested under page, hasMore and loading, and clicks open browser, search
 * or detail activities.
 */
package com.brivarix.sdd.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.brivarix.sdd.activity.SearchCouponActivity;
import com.brivarix.sdd.activity.YHQDetailActivity;
import com.brivarix.sdd.adapter.YhqMainAdapter;
import com.brivarix.sdd.adapter.YhqTodayAdapter;
import com.brivarix.sdd.adapter.YhqTodayHolder;
import com.brivarix.sdd.bean.S_Coupon;
import com.brivarix.sdd.bean.S_Coupon_Parent;
import com.brivarix.sdd.bean.S_Shop;
import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;

public class H_YhqFragment extends BaseFragment implements MObjectNetWorkUtil.OnDataLoadEndListener,
		AbsListView.OnScrollListener,View.OnClickListener,AdapterView.OnItemClickListener{
	AnimationDrawable anim_loading;

	private YhqTodayAdapter todayAdapter;

	private Button btn_reload;
	private ViewFlipper vf;

	/**
	 * page is the page index sent with each request; psize is the page size, and a reply holding
	 * at least psize coupons is taken to mean more pages may follow.
	 */
	int page =0 ;
	int psize = 30;

	private View mView;

	private ListView mListView ;

	LinearLayout lay_search;
	private RecyclerView lay_today ;
	private BaseAdapter mAdapter ;

	/**
	 * The list given to YhqMainAdapter; later pages are appended to this same list, so
	 * notifyDataSetChanged is enough to show them.
	 */
	ArrayList<S_Coupon> s_coupons ;

	private TextView tv_count;
	private ImageView img_cart;


	/**
	 * Icon views of the category tiles, each tagged with its S_Type; the background download in
	 * onEnd walks this list.
	 */
	private ArrayList<ImageView> categaryViews;

	/**
	 * Pixel sizes read from dimension resources in onCreateView and passed as download target
	 * sizes; they stay -1 until then.
	 */
	private int icon_width = -1;
	private int icon_height = -1;
	private int icon_today_width = -1;
	private int icon_today_height = -1;

	/**
	 * Footer row, visible while more pages may come and gone once a page returns fewer than psize
	 * coupons.
	 */
	View loadView = null;

	/**
	 * Worker threads post here so adapter and view updates run on this handler's thread.
	 * HANDLER_1 refreshes the today strip, HANDLER_2 the main list, and HANDLER_3 sets one
	 * category icon.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case Contacts.HANDLER_1:
					if(todayAdapter!=null){
						todayAdapter.notifyDataSetChanged();
					}
					break;
				case Contacts.HANDLER_2:
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					break;
				case Contacts.HANDLER_3:
					ImageView iconView = (ImageView) msg.obj;
					S_Type type = (S_Type) iconView.getTag();
					// The worker stored icon_key on the type before posting, so the lookup finds
					// the new icon; a missing or recycled bitmap falls back to the default icon.
					Bitmap bitmap = MBitmapCacheManager.getIntant(getContext()).getBitmap(type.icon_key);
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = Contacts.ICON_DEFAULT_CATEGARY;
					}
					iconView.setImageBitmap(bitmap);
					break;
			}
		}
	};
	/**
	 * Cleared once a page returns fewer than psize coupons, after which no next-page request is
	 * sent.
	 */
	private boolean hasMore = true;
	// True while a next-page request is out, so a second stop at the bottom waits for its reply.
	private boolean loading = false;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across calls and only detached from container here, so
		// inflation, listener setup and the first request run on the first call alone.
		if(mView!= null){
			container.removeView(mView);
		}else{
			mView = inflater.inflate(R.layout.h_yhq,null);
			mListView = (ListView) mView.findViewById(R.id.yhq_main_lv_content);
			lay_search = (LinearLayout) mView.findViewById(R.id.yhq_ll_search);
			vf = (ViewFlipper) mView.findViewById(R.id.yhq_main_vf_content);
			btn_reload = (Button) mView.findViewById(R.id.yhq_btn_reload);
			mListView.setOnScrollListener(this);
			mListView.setOnItemClickListener(this);
			lay_search.setOnClickListener(this);

			btn_reload.setOnClickListener(this);

			icon_height = getResources().getDimensionPixelOffset(R.dimen.yhq_home_recommend_height);
			icon_width = getResources().getDimensionPixelOffset(R.dimen.yhq_home_recommend_width);
			icon_today_width = getResources().getDimensionPixelOffset(R.dimen.home_today_width);
			icon_today_height = getResources().getDimensionPixelOffset(R.dimen.home_today_height);

			tv_count = (TextView) mView.findViewById(R.id.h_yhq_tv_count);
			img_cart = (ImageView) mView.findViewById(R.id.h_yhq_img_cart);
			img_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goToAli("购物车","https://h5.m.taobao.com/mlapp/cart.html");
				}
			});
			load();
		}
		return mView;
	}
	/**
	 * Shows the loading child, starts the loading image's animation and sends request type 1 for
	 * S_Coupon_Parent with this fragment as listener; the reload button calls it again after a
	 * failure.
	 */
	private void load() {
		vf.setDisplayedChild(1);
		ImageView img_loading_loading = (ImageView) mView.findViewById(R.id.layout_loading_img_loading);
		anim_loading = (AnimationDrawable) img_loading_loading.getDrawable();
		anim_loading.start();
		SddDataNetUtil.getI().reqCoupon(1,page,psize, S_Coupon_Parent.class,this);
	}

	/**
	 * A null or empty result shows the reload child; otherwise only the first parent is used for
	 * the count text, coupon list, today items and category types.
	 */
	@Override
	public void onEnd(Object result) {
		if(result==null){
			vf.setDisplayedChild(2);
		}else{
			ArrayList<S_Coupon_Parent> s_coupon_parents = (ArrayList<S_Coupon_Parent>) result;
			if(s_coupon_parents.size()<=0){
				vf.setDisplayedChild(2);
			}else{
				if(anim_loading!=null){
					anim_loading.stop();
				}

				vf.setDisplayedChild(0);

				View headView = LayoutInflater.from(getActivity()).inflate(R.layout.yhq_header,null);
				lay_today = (RecyclerView) headView.findViewById(R.id.yhq_header_hlv_coupon);


				S_Coupon_Parent parent = s_coupon_parents.get(0);
				tv_count.setText("共有"+parent.coupon_count+"张优惠券");

				// Header and footer are added before setAdapter, so getCount includes both of
				// them.
				mListView.addHeaderView(headView);
				loadView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_yhq_loading,null);
				mListView.addFooterView(loadView);

				s_coupons = parent.coupons;

				// With psize 30, a first page of 30 coupons shows the footer and keeps paging on;
				// 12 coupons hide the footer and stop paging.
				if(s_coupons.size()>= psize){
					loadView.setVisibility(View.VISIBLE);
					hasMore = true;
				}
				else{
					hasMore = false;
					loadView.setVisibility(View.GONE);
				}

				mListView.setAdapter(mAdapter = new YhqMainAdapter(getActivity(),s_coupons));

				lay_today.setHasFixedSize(true);

				// One span with horizontal orientation gives a single strip that scrolls sideways.
				StaggeredGridLayoutManager itemsLayoutManager =
						new StaggeredGridLayoutManager(
								1, //横向
								StaggeredGridLayoutManager.HORIZONTAL);

				lay_today.setLayoutManager(itemsLayoutManager);
				lay_today.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						switch (newState){
							case RecyclerView.SCROLL_STATE_DRAGGING:
								break;
							// Each time the strip comes to rest, the images of the today items
							// then on screen are loaded on a worker thread.
							case RecyclerView.SCROLL_STATE_IDLE:
								MThreadManager.getInstant().run(new Runnable() {
									@Override
									public void run() {
										loadToday();
									}
								});
								break;
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}
				});

				// A click reads the YhqTodayHolder from the item's tag and opens BrowerActivity
				// with that coupon's title and click URL.
				lay_today.setAdapter(todayAdapter = new YhqTodayAdapter(getActivity(),parent.today_recommend,new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Object tag = view.getTag();
						if(tag!=null){
							YhqTodayHolder holder = (YhqTodayHolder) tag;
							Intent intent = new Intent(getContext(), BrowerActivity.class);
							intent.putExtra("TITLE",holder.coupon.title);
							intent.putExtra("URL",holder.coupon.coupon_click_url);
							intent.putExtra("SRC",true);
							startActivity(intent);
						}
					}
				}));


				LinearLayout lay_categary_lay = (LinearLayout) headView.findViewById(R.id.yhq_header_ll_categary_lay);

				// Tiles alternate between the two rows: for five types, indexes 0, 2 and 4 go to
				// lay_c_1 and 1 and 3 go to lay_c_2.
				LinearLayout lay_c_1 = (LinearLayout) lay_categary_lay.getChildAt(0);
				LinearLayout lay_c_2 = (LinearLayout) lay_categary_lay.getChildAt(1);

				categaryViews = new ArrayList<>();

				for(int i=0;i<parent.types.size();i++) {
					S_Type type = parent.types.get(i);
					View itemView = LayoutInflater.from(getContext()).inflate(R.layout.yhq_header_categart_item, null);
					TextView tv_name;
					TextView tv_count;
					ImageView img_icon;
					tv_count = (TextView) itemView.findViewById(R.id.yhq_header_categary_item_count);
					tv_name = (TextView) itemView.findViewById(R.id.yhq_header_categary_item_name);
					img_icon = (ImageView) itemView.findViewById(R.id.yhq_header_categary_item_icon);

					// onClick reads the type from the R.id.CTRL tag. The icon's plain tag carries
					// the same type for message HANDLER_3.
					itemView.setTag(R.id.CTRL,type);
					itemView.setOnClickListener(this);

					tv_count.setText(type.s_coupon_count);
					tv_name.setText(type.s_name);
					Bitmap bitmap = MBitmapCacheManager.getIntant(getContext()).getBitmap(type.icon_key);
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = Contacts.ICON_DEFAULT_CATEGARY;
					}
					img_icon.setImageBitmap(bitmap);
					img_icon.setTag(type);
					categaryViews.add(img_icon);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.yhq_categary_space);
					params.rightMargin = params.leftMargin;
					itemView.setLayoutParams(params);

					if(i%2==0) {
						lay_c_1.addView(itemView);
					}else{
						lay_c_2.addView(itemView);
					}
				}

				// After a 300 ms pause the worker loads the today images, then downloads each
				// category icon at full size (-1, -1), caches it, stores the key on the type and
				// posts HANDLER_3 with that icon view.
				MThreadManager.getInstant().run(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						loadToday();

						MBitmapCacheManager bitmapCacheManager = MBitmapCacheManager.getIntant(getContext());
						for(ImageView img: categaryViews){
							S_Type type = (S_Type) img.getTag();
							Bitmap bitmap = bitmapCacheManager.downLoadBitmapNoThread(type.s_icon,-1,-1);
							type.icon_key = bitmapCacheManager.addLocalBitmap(bitmap) ;
							if(mHandler!=null){
								mHandler.obtainMessage(Contacts.HANDLER_3,img).sendToTarget();
							}
						}
					}
				});
				// Starts image loading for the main-list rows already on screen.
				loadImg();
			}
		}
	}


	/**
	 * Runs on worker threads; for each visible strip child tagged with a YhqTodayHolder, it uses
	 * the cached bitmap for coupon.icon_key or downloads pict_url at today size and records the
	 * new key. HANDLER_1 is posted for every such child, even one whose bitmap was already cached.
	 */
	public void loadToday(){
		if(lay_today!=null){
			MBitmapCacheManager bitmapCacheManager = MBitmapCacheManager.getIntant(getContext());
			for(int i = 0 ; i < lay_today.getChildCount() ; i++){
				View view = lay_today.getChildAt(i);
				if(view==null) continue;
				Object tag = view.getTag();
				if(tag==null) continue;
				if(tag instanceof YhqTodayHolder){
					YhqTodayHolder holder = (YhqTodayHolder) tag;
					S_Coupon coupon = holder.coupon;
					Bitmap bitmap = bitmapCacheManager.getBitmap(coupon.icon_key);
					if(bitmap == null || bitmap.isRecycled()){
						bitmap = bitmapCacheManager.downLoadBitmapNoThread(coupon.pict_url,icon_today_width,icon_today_height);
						coupon.icon_key = bitmapCacheManager.addLocalBitmap(bitmap);
					}
					if(mHandler!=null){
						mHandler.obtainMessage(Contacts.HANDLER_1).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Same as loadToday for the visible main-list rows, posting HANDLER_2 for each row handled.
	 */
	public void loadImg(){
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				MBitmapCacheManager bitmapCacheManager = MBitmapCacheManager.getIntant(getContext());
				for(int i  = 0 ; i < mListView.getChildCount();i++){
					View view = mListView.getChildAt(i);
					if(view==null) continue;
					Object tag = view.getTag();
					if(tag == null) continue;
					// Rows whose tag is not a YhqMainAdapter.Item, such as rows without a tag, are
					// skipped.
					if(tag instanceof YhqMainAdapter.Item){
						YhqMainAdapter.Item item = (YhqMainAdapter.Item) tag;
						S_Coupon coupon = item.coupon;
						Bitmap bitmap = bitmapCacheManager.getBitmap(coupon.icon_key);
						if(bitmap == null || bitmap.isRecycled()){
							bitmap = bitmapCacheManager.downLoadBitmapNoThread(coupon.pict_url,icon_width,icon_height);
							coupon.icon_key = bitmapCacheManager.addLocalBitmap(bitmap);
						}
						if(mHandler!=null){
							mHandler.obtainMessage(Contacts.HANDLER_2).sendToTarget();
						}
					}
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState){
			case SCROLL_STATE_IDLE:
				loadImg();
				int lastPos = absListView.getLastVisiblePosition();
				// getCount counts header and footer, so with a header, 30 coupons and a footer the
				// count is 32 and the request fires when position 31, the footer, is visible.
				if(lastPos==absListView.getCount()-1){
					if(hasMore && !loading) {
						// page is advanced before the request and stepped back on a null result,
						// so the next scroll retries the same page. An empty list ends paging.
						loading = true;
						page++;
						// Request type 2 returns a plain S_Coupon list and answers this inner
						// listener rather than the fragment's onEnd.
						SddDataNetUtil.getI().reqCoupon(2, page, psize, S_Coupon.class, new MObjectNetWorkUtil.OnDataLoadEndListener() {
							@Override
							public void onEnd(Object result) {
								loading = false;
								if (result == null) {
									page--;
								} else {
									ArrayList<S_Coupon> coupons = (ArrayList<S_Coupon>) result;
									// The same rule as the first page decides hasMore and the
									// footer; coupons are appended only when the reply is not
									// empty.
									if (coupons.size() >= psize) {
										hasMore = true;
										loadView.setVisibility(View.VISIBLE);
									} else {
										hasMore = false;
										loadView.setVisibility(View.GONE);
									}
									if (coupons.size() > 0) {
										s_coupons.addAll(coupons);
										mAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Dispatches on view id: reload reruns load, the search row opens SearchCouponActivity, and
	 * any other view is treated as a tile carrying its data under R.id.CTRL.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.yhq_btn_reload){
			load();
		}else if(view.getId()==R.id.yhq_ll_search){
			Intent intent = new Intent(getContext(),SearchCouponActivity.class);
			intent.putExtra("HOME","2");
			startActivity(intent);
		}else{
			Object tag = view.getTag(R.id.CTRL);
			String url = "";
			String title = "";
			// An S_Shop tag builds a shop URL from user_id, and an S_Type tag builds a category
			// URL from id; for any other tag url stays empty and nothing opens.
			if(tag instanceof S_Shop){
				S_Shop s_shop = (S_Shop) tag;
				title = s_shop.seller_nick;
				url = "http://www.coupon-portal.example/sdd_web_run/coupon?type=3&shopid=" +  s_shop.user_id ;
			}
			if(tag instanceof S_Type){
				S_Type type = (S_Type )tag;
				title = type.s_name;
				url = "http://www.coupon-portal.example/sdd_web_run/coupon?type=4&categaryid=" + type.id;
			}
			if(!url.equals(""))	{
				Intent intent = new Intent(getContext(), YHQDetailActivity.class);
				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				startActivity(intent);
			}
		}
	}

	/**
	 * Uses the row's tag instead of position, so clicks on rows without a YhqMainAdapter.Item tag
	 * do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object tag = view.getTag();
		if(tag!=null&& tag instanceof YhqMainAdapter.Item){
			YhqMainAdapter.Item item = (YhqMainAdapter.Item) tag;
			Intent intent = new Intent(getContext(), BrowerActivity.class);
			intent.putExtra("TITLE",item.coupon.title);
			intent.putExtra("URL",item.coupon.coupon_click_url);
			intent.putExtra("SRC",true);
			startActivity(intent);
		}
	}
}
