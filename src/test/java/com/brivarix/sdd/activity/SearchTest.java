/*
 * Drives the search screens end to end under Robolectric against the stub server that setUp
 * restores before each test. The static helpers type a key and press search, tap a list's first
 * row and read back the started intent, or scroll a list to its footer and report an idle scroll
 * to the screen, which is what asks for the next page. Tests cover opening search from the home
 * and coupon bars, result counts, hot keys and search history kept in the "sdd" preferences,
 * paging until all results or a short page arrive, and empty replies.
 */
package com.brivarix.sdd.activity;

import static com.brivarix.sdd.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivarix.sdd.MainActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.view.CouponTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		server();
	}

	/**
	 * Waits on the flipper leaving child index 2 rather than on any particular result, and returns
	 * the same activity so calls chain, as in search(search(a, "a"), "b").
	 */
	static <T extends Activity> T search(T a, String key) {
		((EditText) a.findViewById(R.id.search_et_val)).setText(key);
		a.findViewById(R.id.search_tv_search).performClick();
		ViewFlipper vf = a.findViewById(R.id.search_vf_content);
		waitFor("search " + key, () -> vf.getDisplayedChild() != 2);
		return a;
	}

	static SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Position 0 and id 0 go straight to performItemClick; the intent comes from the activity's
	 * shadow and is null if the tap started nothing.
	 */
	static Intent tapFirst(Activity a, AdapterView<?> list) {
		waitFor("rows", () -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Scrolls the list to its last row, the footer, and stops there. */
	static void scrollToEnd(AbsListView.OnScrollListener a, AbsListView list) {
		// Selecting the last index and idling the main looper lays the list out, and the assert
		// checks the footer really is on screen before the scroll event is sent.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The listener is called directly with SCROLL_STATE_IDLE, the event the screens answer by
		// loading more.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchFromHomeBarShowsCountGridAndOpensBrowser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_search).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// The intent from the home bar is handed to buildActivity, so the search screen starts
		// with whatever extras the bar put in.
		SearchActivity a = search(Robolectric.buildActivity(SearchActivity.class, i).setup().get(), "裙");
		assertEquals("共搜索出37件宝贝", text(a, R.id.search_result_tv_sum));
		GridView grid = a.findViewById(R.id.search_gv_content);
		assertEquals(2, grid.getNumColumns());
		Intent b = tapFirst(a, grid);
		assertEquals(BrowerActivity.class.getName(), b.getComponent().getClassName());
		assertEquals("法式碎花连衣裙女夏季收腰显瘦长裙", b.getStringExtra("TITLE"));
		assertEquals("https://item.taobao.com/item.htm?id=548372915601", b.getStringExtra("URL"));
		assertEquals("548372915601", b.getStringExtra("ITEMID"));
	}

	@Test
	public void serverHotKeysShowOnNextVisit() {
		SearchActivity a = open();
		// The first visit shows a built-in list; the server keys fetched meanwhile are stored
		// under H_KEY and only appear when a second screen is opened.
		assertTrue(texts(a.findViewById(R.id.search_ll_hot)).startsWith("裤子 | 连衣裙 | 围巾 | 毛衣 | 棉服"));
		SharedPreferences sp = a.getSharedPreferences("sdd", 0);
		waitFor("stored hot keys", () -> sp.contains("H_KEY"));
		assertEquals("连衣裙 | 羽绒服 | 口红 | 毛衣 | 面膜 | 卫衣 | 半身裙 | 保温杯 | 四件套 | 零食 | 收纳 | 衬衫",
				texts(open().findViewById(R.id.search_ll_hot)));
	}

	@Test
	public void historyNewestFirstWithoutRepeatsThenCleared() {
		SearchActivity a = open();
		SharedPreferences sp = a.getSharedPreferences("sdd", 0);
		// After a, b, a each key is stored as A#key#B_, newest first, and repeating "a" moves it
		// to the front instead of adding it twice.
		search(search(search(a, "a"), "b"), "a");
		assertEquals("A#a#B_A#b#B_", sp.getString("H_HISTORY", null));
		// "ab" is kept beside "a", so a repeat is matched on the whole key, not on a prefix.
		search(search(search(search(a, "ab"), "b"), "c"), "d");
		assertEquals("A#d#B_A#c#B_A#b#B_A#ab#B_A#a#B_", sp.getString("H_HISTORY", null));
		SearchActivity b = open();
		assertEquals("d | c | b | ab | a", texts(b.findViewById(R.id.search_ll_near)));
		b.findViewById(R.id.search_btn_history_clear).performClick();
		assertFalse(sp.contains("H_HISTORY"));
		assertEquals(View.GONE, b.findViewById(R.id.search_ll_near).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.search_rl_history).getVisibility());
		// After clearing, the next search starts a fresh history holding only "e".
		assertEquals("e", texts(search(b, "e").findViewById(R.id.search_ll_near)));
	}

	@Test
	public void blankFieldDoesNothingAndScrollToEndAppendsNextPage() {
		// A key of spaces leaves the flipper on child 0 and writes no history, so search() returns
		// at once here.
		SearchActivity a = search(open(), "  ");
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.search_vf_content)).getDisplayedChild());
		assertFalse(a.getSharedPreferences("sdd", 0).contains("H_HISTORY"));
		search(a, "裙");
		GridView grid = a.findViewById(R.id.search_gv_content);
		scrollToEnd(a, grid);
		// The 37 products arrive over two pages; a further idle scroll then leaves page at 1 and
		// removes the loading footer.
		waitFor("next page", () -> a.mProducts.size() == 37);
		assertTrue(texts(grid).contains(a.mProducts.get(36).title));
		scrollToEnd(a, grid);
		assertEquals(1, a.page);
		assertFalse(texts(grid).contains(a.getString(R.string.loading_more)));
	}

	@Test
	public void emptyRepliesShowTheFailureOrNoResults() throws Exception {
		for (Activity a : new Activity[] {open(), Robolectric.buildActivity(SearchCouponActivity.class).setup().get()}) {
			// An empty array is shown as a failure; the wait is on the failure text itself rather
			// than on the flipper.
			answer("[]");
			((EditText) a.findViewById(R.id.search_et_val)).setText("x");
			a.findViewById(R.id.search_tv_search).performClick();
			waitFor("failure text", () -> text(a, R.id.search_tv_searching).equals("搜索失败，请重试"));
			// A reply carrying num "0" gives a zero count; the regex accepts both the product
			// wording and the coupon wording.
			answer("[{\"num\":\"0\"}]");
			assertTrue(text(search(a, "x"), R.id.search_result_tv_sum).matches("共(搜索出0件宝贝|找出0张优惠券)"));
		}
	}

	@Test
	public void couponSearchFromCouponBarShowsCountRowsAndOpensBrowser() {
		MainActivity main = openTab(R.id.lay_bottom_ll_yhq);
		// The count text shows the coupon tab has loaded before its search bar is tapped.
		waitFor("coupon tab", () -> text(main, R.id.h_yhq_tv_count).startsWith("共有"));
		main.findViewById(R.id.yhq_ll_search).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		SearchCouponActivity a = search(Robolectric.buildActivity(SearchCouponActivity.class, i).setup().get(), "连衣裙");
		assertEquals("共找出15张优惠券", text(a, R.id.search_result_tv_sum));
		assertEquals(15, a.mCoupons.size());
		CouponTest.assertBrowser(tapFirst(a, a.findViewById(R.id.search_lv_content)), "法式碎花连衣裙收腰长裙", "610382749101");
	}

	@Test
	public void couponSearchPagingEndsAfterShortPageAndClearedHistoryStaysCleared() {
		SearchCouponActivity a = Robolectric.buildActivity(SearchCouponActivity.class).setup().get();
		a.psize = 10; // no key matches more than 30 coupons in the stub's data: 连衣裙 gives pages of 10 and 5
		search(search(search(search(search(a, "毛衣"), "羽绒服"), "衬衫"), "半身裙"), "口红");
		a.findViewById(R.id.search_btn_history_clear).performClick();
		// The five keys searched before the clear do not come back; only the new key is listed.
		search(a, "连衣裙");
		assertEquals("连衣裙", texts(a.findViewById(R.id.search_ll_near)));
		ListView lv = a.findViewById(R.id.search_lv_content);
		// With psize 10 the 15 coupons come as 10 then 5; after the short second page another idle
		// scroll leaves page at 1 and shows no loading footer.
		scrollToEnd(a, lv);
		waitFor("next page", () -> a.mCoupons.size() == 15);
		scrollToEnd(a, lv);
		assertEquals(1, a.page);
		assertFalse(texts(lv).contains(a.getString(R.string.loading_more)));
	}
}
