/*
 * Drives the home tab of the main screen against the stub server at a 1000dp height. Each page of
 * the category pager is a child fragment found by the tag FragmentPagerAdapter gives it, and the
 * helpers return null until that fragment and its view exist, so waits can poll them; loaded waits
 * for a page's list to show more than two rows. Tests cover categories becoming pages and tabs,
 * the error and reload paths, the featured page's banner loop, header switches and taps, a
 * category page, and the discount label of two adapters.
 */
package com.brivarix.sdd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivarix.sdd.MainActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.TestHost;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.activity.ProductListActivity;
import com.brivarix.sdd.activity.SddApplication;
import com.brivarix.sdd.adapter.BannerPagerApapter;
import com.brivarix.sdd.adapter.CategaryAdapter;
import com.brivarix.sdd.adapter.XlAdapter;
import com.brivarix.sdd.adapter.ZkAdapter;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.util.Contacts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {
	/**
	 * Prefix the featured page's product list URL is checked against.
	 */
	private static final String BASE = "http://www.deal-service.example/sdd_web_run/";

	@Before
	public void setUp() {
		TestHost.server();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Fragment pageFragment(MainActivity a, int page) {
		Fragment home = a.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
		// "android:switcher:" plus the pager id and position is the tag FragmentPagerAdapter gives
		// each page fragment; null means that page is not made yet.
		return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_vp_content + ":" + page);
	}

	private static View page(MainActivity a, int page) {
		Fragment f = pageFragment(a, page);
		return f == null ? null : f.getView();
	}

	private static <T extends View> T onPage(MainActivity a, int page, int id) {
		View v = page(a, page);
		return v == null ? null : v.findViewById(id);
	}

	private static <T extends AbsListView> T loaded(MainActivity a, int page) {
		TestHost.waitFor("page " + page, () -> {
			AbsListView l = onPage(a, page, R.id.main_product_lv_content);
			return l != null && l.getAdapter() != null && l.getChildCount() > 2;
		});
		return onPage(a, page, R.id.main_product_lv_content);
	}

	private static Intent started(Activity a, Class<?> c, String title) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("TITLE"));
		return i;
	}

	private static Intent tap(MainActivity a, AbsListView list, int pos) {
		S_Product p = (S_Product) list.getItemAtPosition(pos);
		// performItemClick needs the child view, so the adapter position is shifted by the first
		// visible position to index the children.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		Intent i = started(a, BrowerActivity.class, p.title);
		// The browser's ITEMID must be the product's num_iid.
		assertEquals(p.num_iid, i.getStringExtra("ITEMID"));
		return i;
	}

	private static int bg(View v) {
		// Drawables are compared by the resource id the background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void categoriesMakePagesAndTabs() {
		MainActivity a = start();
		ViewPager pager = a.findViewById(R.id.main_vp_content);
		TestHost.waitFor("categories", () -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		// The tabs sit inside the first child of the strip view.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.main_ttsi_categary)).getChildAt(0);
		assertEquals("精选 | 女装 | 男装 | 美妆 | 居家", TestHost.texts(tabs));
		tabs.getChildAt(2).performClick();
		// Tapping the third tab moves the pager to page 2 and selects only that tab.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertEquals(View.GONE, a.findViewById(R.id.main_tv_error).getVisibility());
	}

	@Test
	public void failedCategoriesShowTheError() throws Exception {
		TestHost.offline();
		MainActivity a = start();
		TestHost.waitFor("error text", () -> a.findViewById(R.id.main_tv_error).getVisibility() == View.VISIBLE);
		// With categories failed the pager never gets an adapter.
		assertNull(((ViewPager) a.findViewById(R.id.main_vp_content)).getAdapter());
	}

	@Test
	public void featuredPage() throws Exception {
		MainActivity a = start();
		ListView list = loaded(a, 0);
		// The product adapter arrives wrapped, the sign that the list carries the banner header.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ZkAdapter);
		ViewGroup dots = list.findViewById(R.id.revolume_header_ll_baner_count);
		assertEquals(4, dots.getChildCount());
		ViewPager banners = list.findViewById(R.id.revolume_header_vp_icon);
		TestHost.waitFor("banner images", () -> {
			if (banners.getChildCount() == 0) {
				return false;
			}
			for (int i = 0; i < banners.getChildCount(); i++) {
				BannerPagerApapter.Item item = (BannerPagerApapter.Item) banners.getChildAt(i).getTag();
				// A banner still holding the shared default bitmap, compared by identity, has not
				// loaded its image.
				if (((BitmapDrawable) item.img.getDrawable()).getBitmap() == Contacts.ICON_DEFAULT_BANNER) {
					return false;
				}
			}
			return true;
		});
		// The banner starts at item 100; 100 % 4 is 0, so it lines up with the first dot.
		assertEquals(100, banners.getCurrentItem());
		TestHost.waitFor("auto-advance", () -> {
			// Each poll advances the looper 3 s, one banner period.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return banners.getCurrentItem() != 100;
		});
		// At item 101, say, dot 1 shows icon_lunbo_h and dot 0, at (101 + 3) % 4, is back to
		// icon_cartquan.
		assertEquals(R.drawable.icon_lunbo_h, bg(dots.getChildAt(banners.getCurrentItem() % 4)));
		assertEquals(R.drawable.icon_cartquan, bg(dots.getChildAt((banners.getCurrentItem() + 3) % 4)));
		for (int i = 0; i < banners.getChildCount(); i++) {
			View page = banners.getChildAt(i);
			if (((BannerPagerApapter.Item) page.getTag()).banner.s_name.equals("连衣裙专场")) {
				page.performClick();
			}
		}
		assertEquals(BASE + "product?type=1&ptype=201", started(a, ProductListActivity.class, "连衣裙专场").getStringExtra("URL"));

		// Position 1 is the first product after the header.
		assertEquals("防滑衣架20个装干湿两用", tap(a, list, 1).getStringExtra("TITLE"));
		View volume = list.findViewById(R.id.revolume_header_ll_volume);
		volume.performClick();
		TestHost.waitFor("volume list", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof XlAdapter
				&& list.getChildAt(1).getTag() instanceof XlAdapter.Item);
		assertTrue(volume.isSelected() && list.findViewById(R.id.revolume_header_iv_volume).isSelected());
		assertFalse(list.findViewById(R.id.revolume_header_ll_zk).isSelected() || list.findViewById(R.id.revolume_header_iv_zk).isSelected());
		assertEquals("加厚收纳盒抽屉式储物柜", tap(a, list, 1).getStringExtra("TITLE"));

		// leave the page two pages away (its view is dropped) and come back: still one banner page per 3 s;
		// without smooth scrolling, which never ends here, so that the pager drops the page
		ViewPager home = a.findViewById(R.id.main_vp_content);
		home.setCurrentItem(2, false);
		TestHost.waitFor("page 0 dropped", () -> page(a, 0) == null);
		int left = banners.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		// Nine seconds would be three steps if the dropped view's loop still ran.
		assertEquals("the dropped view's banner stays put", left, banners.getCurrentItem());
		home.setCurrentItem(0, false);
		ViewPager again = loaded(a, 0).findViewById(R.id.revolume_header_vp_icon);
		// The handler belongs to the rebuilt page fragment; a queued HANDLER_5 message means its
		// banner loop has started.
		Handler loop = ReflectionHelpers.getField(pageFragment(a, 0), "mHandler");
		TestHost.waitFor("banner loop", () -> loop.hasMessages(Contacts.HANDLER_5));
		int[] at = new int[30];
		for (int s = 0; s < at.length; s++) {
			at[s] = again.getCurrentItem();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50); // the rebuilt view's banner download ends on a worker, then starts its loop
		}
		// Two loops running together would move two pages within some 3 s window; at[s] - at[s -
		// 3] compares readings taken 3 s apart.
		for (int s = 3; s < at.length; s++) {
			assertTrue("at most one page in any 3 s", at[s] - at[s - 3] <= 1);
		}
		// Over 29 s the loop must still move at least 8 pages, so it has not stopped either.
		assertTrue(at[29] - at[0] >= 8);
	}

	@Test
	public void featuredPageReloadsAfterAFailure() throws Exception {
		// categories already held by the application: only index?id= meets the closed port
		S_Type type = new S_Type();
		type.id = "1";
		type.s_name = "精选";
		((SddApplication) RuntimeEnvironment.getApplication()).data = new ArrayList<>(Arrays.asList(type));
		TestHost.offline();
		MainActivity a = start();
		TestHost.waitFor("reload button", () -> {
			ViewFlipper f = (ViewFlipper) page(a, 0);
			// Child 2 of the page's flipper is the state holding the reload button.
			return f != null && f.getDisplayedChild() == 2;
		});
		// The server returns before the tap, so the reload succeeds and the first product appears.
		TestHost.server();
		onPage(a, 0, R.id.main_product_btn_reload).performClick();
		assertEquals("防滑衣架20个装干湿两用", ((S_Product) loaded(a, 0).getItemAtPosition(1)).title);
	}

	@Test
	public void categoryPage() {
		MainActivity a = start();
		ViewPager pager = a.findViewById(R.id.main_vp_content);
		TestHost.waitFor("categories", () -> pager.getAdapter() != null);
		pager.setCurrentItem(1);
		GridView grid = loaded(a, 1);
		ViewGroup tiles = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.ctg_ll_categary)).getChildAt(0);
		assertEquals("连衣裙 | 毛衣针织 | 羽绒外套 | 半身裙", TestHost.texts(tiles));
		tiles.getChildAt(0).performClick();
		assertEquals("http://sdd.example/sdd_web_run/product?type=1&ptype=201",
				started(a, ProductListActivity.class, "连衣裙").getStringExtra("URL"));
		Intent i = tap(a, grid, 2);
		// The browser URL is the item page URL built from the same item id.
		assertEquals("https://item.taobao.com/item.htm?id=" + i.getStringExtra("ITEMID"), i.getStringExtra("URL"));
	}

	@Test
	public void discountLabelAndBadge() {
		Context c = RuntimeEnvironment.getApplication();
		ArrayList<S_Product> ps = new ArrayList<>(Arrays.asList(product("59.00", "100.00"), product("139.00", "199.00"),
				product("96.00", "100.00")));
		// Each label is final price over reserve price, times ten, as a whole number: 59/100 gives
		// 5.9, shown as 6; 139/199 gives about 6.98, shown as 7; 96/100 gives 9.6, shown as 10.
		String[] labels = {"6", "7", "10"};
		// Only the lowest label, 6, gets pic_youhuiquan2 here; 7 and 10 get pic_youhuiquan.
		int[] badges = {R.drawable.pic_youhuiquan2, R.drawable.pic_youhuiquan, R.drawable.pic_youhuiquan};
		for (int i = 0; i < 3; i++) {
			// Each row gets a fresh adapter and parent, so no view is reused between rows.
			TextView cat = ((CategaryAdapter.Item) new CategaryAdapter(c, ps).getView(i, null, new GridView(c)).getTag()).tv_zk;
			TextView zk = ((ZkAdapter.Item) new ZkAdapter(c, ps).getView(i, null, new ListView(c)).getTag()).tv_zk_count;
			assertEquals(labels[i] + "折", cat.getText().toString());
			// The list adapter puts a space before 折 and the grid adapter does not.
			assertEquals(labels[i] + " 折", zk.getText().toString());
			assertEquals(badges[i], bg(cat));
			assertEquals(badges[i], bg(zk));
		}
	}

	/**
	 * Sets only the title and the two prices the discount is computed from.
	 */
	private static S_Product product(String price, String reserve) {
		S_Product p = new S_Product();
		p.title = "t";
		p.zk_final_price = price;
		p.reserve_price = reserve;
		return p;
	}
}
