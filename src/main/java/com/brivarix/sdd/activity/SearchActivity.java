/*
 * Runs a product search screen whose view flipper shows a panel of hot and recent keywords, a
 * searching status, or a result grid. Tapping a keyword fills the input field, and the search
 * button stores the term in shared-preference history and requests page 0. Scrolling to the footer
 * appends further pages of 30 products. Thumbnails for visible grid cells are downloaded on a
 * worker thread, and a handler refreshes the adapter on the main thread. The hot keyword list is
 * refreshed from the network into preferences for later launches.
 */
package com.brivarix.sdd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBaseActivity;
import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil.OnDataLoadEndListener;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.brivarix.sdd.R;
import com.brivarix.sdd.adapter.CategaryAdapter;
import com.brivarix.sdd.adapter.CategaryAdapter.Item;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.bean.S_Search;
import com.brivarix.sdd.bean.S_Search_Key;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;
import com.brivarix.sdd.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class SearchActivity extends MBaseActivity implements OnClickListener,OnScrollListener,OnItemClickListener{

	@Iview(R.id.search_gv_content) GridViewWithHeaderAndFooter mGridView;
	@Iview(R.id.search_vf_content) ViewFlipper flipper;
	@Iview(R.id.search_tv_search)	Button tv_search;	
	@Iview(R.id.search_btn_history_clear) Button btn_clear;
	@Iview(R.id.search_et_val) EditText et_val;
	@Iview(R.id.search_ll_near) LinearLayout lay_history;
	@Iview(R.id.search_ll_hot) LinearLayout lay_hot;
	@Iview(R.id.search_title_img_icon2)	ImageView img_del; 
	@Iview(R.id.search_result_tv_sum) TextView tv_result_sum;
	@Iview(R.id.search_tv_searching) TextView tv_searching;
	@Iview(R.id.search_rl_history) RelativeLayout lay_history_title;
	
	private int icon_width = -1;
	private int icon_height = -1;
	
	SharedPreferences sp;

	/**
	 * Copies a tapped keyword cell's text into the search field and puts the cursor at its end; it
	 * does not start a search by itself.
	 */
	private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView tv=(TextView) v;	
			et_val.setText(tv.getText());
			et_val.setSelection(et_val.getText().length());
		}
	};
	
	/**
	 * Zero-based page of the current search; each search resets it to 0 and each paging request
	 * adds one.
	 */
	int page=0;
	int psize=30;
	
	/**
	 * Trimmed term of the last search; while it is empty, scrolling never requests more pages.
	 */
	String search_val="";
	public ArrayList<S_Product> mProducts=new ArrayList<S_Product>();
	private BaseAdapter mAdapter;
	private View loadingView;
	private boolean hasmore=true;
	// True while a next-page request is out, so a second stop at the bottom waits for its reply.
	private boolean loading=false;
	 
	/**
	 * Posted to from the image thread so that adapter refreshes run on the main thread; the
	 * message code is not inspected.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.statuColor));
		flipper.setDisplayedChild(0);
		Resources res=getResources();
		DisplayMetrics dm=res.getDisplayMetrics();			
		// Thumbnails are half the screen width less 10 px, e.g. a 1080 px wide screen gives
		// (1080-10)/2 = 535 px square.
		icon_width=icon_height=(dm.widthPixels-10)/2;
		String d_keys="裤子_连衣裙_围巾_毛衣_棉服_大衣_化妆品_口红_羽绒服_外套_电器_美容";
		sp=getSharedPreferences("sdd", Context.MODE_PRIVATE);
		// Hot keywords come from the list saved by a previous launch, or the built-in
		// underscore-separated list when none is saved yet.
		String keys=sp.getString("H_KEY", d_keys);
		String history=sp.getString("H_HISTORY","");		
		String[] keys_val=keys.split("_");
		// History panel and title are shown only when some history is stored; both start hidden
		// otherwise.
		if(history!=null&&!history.equals("")){
			String[] historys=history.split("_");
			lay_history.setVisibility(View.VISIBLE);
			lay_history_title.setVisibility(View.VISIBLE);
			fillKeys(historys, lay_history,listener,false);
		}		
		fillKeys(keys_val,  lay_hot,listener,true);
		mGridView.setOnItemClickListener(this);
		tv_search.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		img_del.setOnClickListener(this);
		et_val.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// The clear icon shows only while the field has text, and emptying the field
				// returns the flipper to the keyword panel.
				if(s.length()>0){
					img_del.setVisibility(View.VISIBLE);
				}else{
					img_del.setVisibility(View.INVISIBLE);
				}
				if(s.length()==0){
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
		
		// The fetched keywords are saved with a trailing underscore, which split drops, and only
		// take effect the next time the screen is created.
		SddDataNetUtil.getI().reqHot(S_Search_Key.class, new OnDataLoadEndListener() {			
			@Override
			public void onEnd(Object data) {	
				if(data!=null){
					@SuppressWarnings("unchecked")
					ArrayList<S_Search_Key> keys=(ArrayList<S_Search_Key>)data;
					StringBuffer val=new StringBuffer(100);
					for(int i=0;i<keys.size();i++){
						val.append(keys.get(i).key+"_");
					}
					sp.edit().remove("H_KEY").putString("H_KEY", val.toString()).commit();	
				}
			}
		});
	}
	
	/**
	 * Lays out keywords four per row, reusing rows and cells already in the parent and creating
	 * the missing ones. With 10 keys there are ceil(10/4) = 3 rows, and cells 10 and 11 become
	 * invisible so the row keeps four equal widths. The history markers are stripped from the
	 * displayed text. When moreColor is set, columns 0 and 2 get the red style and columns 1 and 3
	 * the grey style.
	 */
	private void fillKeys(String[] keys_val,LinearLayout parent,OnClickListener listener,boolean moreColor){
		int size=keys_val.length;
		int line=(int) Math.ceil(size/4f);
		int left=getResources().getDimensionPixelOffset(R.dimen.search_margin);
		int space=getResources().getDimensionPixelOffset(R.dimen.search_space);
		for(int i=0;i<line;i++){
			LinearLayout lay=(LinearLayout) parent.getChildAt(i);
			if(lay==null){
				lay=new LinearLayout(this);
				parent.addView(lay);
			}
			for(int z=0;z<4;z++){
				TextView tv=(TextView) lay.getChildAt(z);
				if(tv==null){
					tv=new TextView(this);
					lay.addView(tv);
				}
				int index=i*4+z;
				if(index>=size){
					tv.setVisibility(View.INVISIBLE);
				}else{
					tv.setVisibility(View.VISIBLE);
					tv.setText(keys_val[index].replace("A#", "").replace("#B", ""));
				}
				tv.setClickable(true);
				tv.setFocusable(true);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(13);
				tv.setOnClickListener(listener);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				params.leftMargin=left;
				params.rightMargin=left;
				params.topMargin=left;
				params.bottomMargin=left;
				tv.setPadding(5, space, 5, space);
				tv.setLines(1);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setLayoutParams(params);
				if(z%2==0&&moreColor){
					tv.setBackgroundResource(R.drawable.hot_search_red);
					tv.setTextColor(getResources().getColor(R.color.statuColor));
				}else{
					tv.setBackgroundResource(R.drawable.hot_search);
					tv.setTextColor(0xff8a8a8a);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Clearing removes the stored history and the views, so the next fillKeys on this panel
		// rebuilds its rows from scratch.
		if(view.getId()==R.id.search_btn_history_clear){
			sp.edit().remove("H_HISTORY").commit();
			lay_history.removeAllViews();
			lay_history.setVisibility(View.GONE);
			lay_history_title.setVisibility(View.GONE);
		}else if(view.getId()==R.id.search_title_img_icon2){			
			et_val.setText("");			
			MUtil.showInput(this, et_val);
		}else{
			search_val=et_val.getText().toString().trim();
			if(search_val!=null&&!search_val.equals("")){							
				MUtil.hiddenInput(this, et_val);
				// Each history entry is wrapped in marker text and ends with an underscore, so
				// removing the exact wrapped entry first moves a repeated term to the front
				// instead of duplicating it. For example, searching "a" with history
				// "A#b#B_A#a#B_" gives "A#a#B_A#b#B_".
				String entry="A#"+search_val+"#B_";
				String history=sp.getString("H_HISTORY", "").replace(entry, "");
				history=entry+history;
				sp.edit().putString("H_HISTORY", history).commit();
				String[] historys=history.split("_");
				lay_history.setVisibility(View.VISIBLE);
				lay_history_title.setVisibility(View.VISIBLE);
				fillKeys(historys, lay_history, listener, false);
				flipper.setDisplayedChild(2);
				tv_searching.setText("正在搜索");
				// A new search restarts at page 0, which also makes any paging reply still out for
				// the old term be dropped by its page check.
				page=0;
				SddDataNetUtil.getI().reqSearch(search_val,1, page, psize, S_Search.class, new OnDataLoadEndListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onEnd(Object data) {
						// An empty reply counts as a failed search.
						if(data==null||((ArrayList<S_Search>)data).isEmpty()){
							tv_searching.setText("搜索失败，请重试");						
						}else{
							ArrayList<S_Search> searchs=(ArrayList<S_Search>)data;
							S_Search search=searchs.get(0);
							mProducts.clear();
							if(search.products!=null){
								mProducts.addAll(search.products);
							}
							tv_result_sum.setText(Html.fromHtml("共搜索出<font color='#FB0628'>"+search.num+"</font>件宝贝"));
							// The footer is added only once and then kept across searches, since
							// later searches reuse the same grid.
							if(loadingView==null){
			    	    		loadingView=LayoutInflater.from(SearchActivity.this).inflate(R.layout.bottom_loading, null);
			    	    		mGridView.addFooterView(loadingView);
			    	    	}
			    	    	// A first page with fewer than psize products means there is nothing
			    	    	// more to fetch, so the footer is hidden and paging stops.
			    	    	if(mProducts.size()>=psize){
			    	    		loadingView.setVisibility(View.VISIBLE);
			    	    		hasmore=true;
			    	    	}else{
			    	    		loadingView.setVisibility(View.GONE);
			    	    		hasmore=false;
			    	    	}
			    	    	flipper.setDisplayedChild(1);
			    	    	// A fresh adapter is built over the shared product list; paging later
			    	    	// appends to the same list and notifies this adapter.
			    	    	mAdapter=new CategaryAdapter(SearchActivity.this, mProducts);
			    	    	mGridView.setAdapter(mAdapter);							
							mGridView.setOnScrollListener(SearchActivity.this);	
							loadImg(true);
						}
					}
				});
			}
		 }
	}

	@Override
	public void onBackPressed() {
		// Back from the searching or result panel returns to the keyword panel, and only from the
		// keyword panel does it close the screen.
		int index=flipper.getDisplayedChild();
		if(index!=0){
			flipper.setDisplayedChild(0);
		}else{
			finish();
		}
	}
	
	/**
	 * For each visible grid cell tagged with an Item, it uses the cached bitmap under the
	 * product's icon key. If that bitmap is missing or recycled, it downloads the image at the
	 * thumbnail size on this thread and stores the new cache key on the product. Each such cell
	 * then posts one refresh message. With sleep set, it first waits one second on the worker
	 * thread.
	 */
	public void loadImg(final boolean sleep){
		MThreadManager.getInstant().run(new Runnable() {	
			@Override
			public void run() {
				if(sleep){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MBitmapCacheManager manager=MBitmapCacheManager.getIntant(SearchActivity.this);
				for(int i=0;i<mGridView.getChildCount();i++){
					View view=mGridView.getChildAt(i);
					if(view==null){
						continue;
					}
					Object obj=view.getTag();
					if(obj!=null){
						if(obj instanceof Item){
							Item item=(Item) obj;							
							S_Product product=item.product;	
							Bitmap icon=manager.getBitmap(product.icon_key);	
							if(icon==null||icon.isRecycled()){
								icon=manager.downLoadBitmapNoThread(product.pict_url,icon_width, icon_height);
								product.icon_key=manager.addLocalBitmap(icon);
							}							
							if(mHandler!=null){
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
		// Images are fetched only when scrolling stops, for whatever cells are then on screen.
		if(scrollState==SCROLL_STATE_IDLE){
			loadImg(false);
			if(search_val!=null&&!search_val.equals("")){
				// The next page is requested only when the last item, the footer, is visible, more
				// results are expected and no page request is out.
				if(hasmore&&!loading&&view.getLastVisiblePosition()==view.getCount()-1){
					loading=true;
					page++;
					// The page number is captured so the reply can tell whether a newer search has
					// since reset the counter.
					final int asked=page;
					SddDataNetUtil.getI().reqSearch(search_val, 1, page,psize, S_Search.class, new OnDataLoadEndListener(){						
						@SuppressWarnings("unchecked")
						@Override
						public void onEnd(Object data) {
							// The in-flight flag is cleared before the stale check, so a dropped
							// reply still lets the next scroll request a page.
							loading=false;
							// A new search has set page back to 0 since, so this page of the earlier
							// one is dropped.
							if(asked!=page){
								return;
							}
							if(data==null){
								// On a failed request the counter is stepped back so the next stop
								// at the bottom asks for the same page again.
								page--;
							}else{
								ArrayList<S_Search> searchs=(ArrayList<S_Search>)data;
								if(searchs.size()>0){
									S_Search s_search=searchs.get(0);
									// A full page of psize products keeps paging on; a shorter one
									// hides the footer and stops it.
									if(s_search.products!=null&&s_search.products.size()>=psize){
										hasmore=true;
										loadingView.setVisibility(View.VISIBLE);
									}else{
										hasmore=false;
										loadingView.setVisibility(View.GONE);
									}
									if(s_search.products!=null&&s_search.products.size()!=0){
										mProducts.addAll(s_search.products);
										mAdapter.notifyDataSetChanged();
									}
								}else{
									hasmore=false;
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
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid cells carry their Item as the view tag; the product's title, link and item id are
		// handed to the browser screen.
		Object obj=view.getTag();
		if(obj!=null){			
			S_Product product = null;
	    	if(obj instanceof Item){
	    		product=((Item) obj).product;
	    	}	    	
	    	Intent intent=new Intent(this,BrowerActivity.class);
	    	intent.putExtra("TITLE", product.title);
	    	intent.putExtra("URL", product.item_url);
	    	intent.putExtra("ITEMID", product.num_iid);
	    	startActivity(intent);
		}		
	}

	
}
