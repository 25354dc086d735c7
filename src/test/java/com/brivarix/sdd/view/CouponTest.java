/*
 * Covers the coupon tab of the main screen and the two coupon adapters. The tab tests run on a
 * very tall screen so many rows are laid out, wait for the stub server's data, then tap rows and
 * drive paging by selecting the last row and sending the fragment an idle scroll. assertBrowser is
 * shared with SearchTest for every coupon that opens in the browser.
 */
package com.brivarix.sdd.view;

import static com.brivarix.sdd.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivarix.sdd.MainActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.activity.YHQDetailActivity;
import com.brivarix.sdd.adapter.YhqMainAdapter;
import com.brivarix.sdd.adapter.YhqTodayAdapter;
import com.brivarix.sdd.adapter.YhqTodayHolder;
import com.brivarix.sdd.bean.S_Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	/**
	 * The coupon page URL is built from the item id alone, and SRC must be true.
	 */
	public static void assertBrowser(Intent i, String title, String itemId) {
		assertEquals(BrowerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("TITLE"));
		assertEquals("https://uland.taobao.com/coupon/edetail?itemId=" + itemId, i.getStringExtra("URL"));
		assertTrue(i.getBooleanExtra("SRC", false));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void couponTabShowsCountTodayCategoriesAndPagedList() {
		server();
		MainActivity main = openTab(R.id.lay_bottom_ll_yhq);
		ListView lv = main.findViewById(R.id.yhq_main_lv_content);
		waitFor("coupon rows", () -> lv.getChildCount() > 1);
		assertEquals("共有48张优惠券", ((TextView) main.findViewById(R.id.h_yhq_tv_count)).getText().toString());
		RecyclerView today = main.findViewById(R.id.yhq_header_hlv_coupon);
		assertEquals(6, today.getAdapter().getItemCount());
		// The first of the six cards in the today strip opens its coupon in the browser.
		today.getChildAt(0).performClick();
		assertBrowser(shadowOf(main).getNextStartedActivity(), "手撕面包整箱早餐零食", "610382749125");
		ViewGroup tiles = main.findViewById(R.id.yhq_header_ll_categary_lay);
		((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(YHQDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("女装", i.getStringExtra("TITLE"));
		assertEquals("http://www.coupon-portal.example/sdd_web_run/coupon?type=4&categaryid=1", i.getStringExtra("URL"));
		// Position 1 is the first coupon row of the list.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertBrowser(shadowOf(main).getNextStartedActivity(), "法式碎花连衣裙收腰长裙", "610382749101");
		// Selecting 31, the last of 32 rows, reaches the footer; the idle scroll then loads the
		// next page, 18 more rows.
		assertEquals(32, lv.getCount());
		lv.setSelection(31);
		shadowOf(Looper.getMainLooper()).idle();
		// Read by reflection from MainActivity's yhqFragment field, since the scroll listener is
		// the fragment.
		H_YhqFragment f = ReflectionHelpers.getField(main, "yhqFragment");
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("next page", () -> lv.getCount() == 50);
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void anEmptyLaterPageEndsPaging() throws Exception {
		server();
		MainActivity main = openTab(R.id.lay_bottom_ll_yhq);
		ListView lv = main.findViewById(R.id.yhq_main_lv_content);
		waitFor("coupon rows", () -> lv.getChildCount() > 1);
		H_YhqFragment f = ReflectionHelpers.getField(main, "yhqFragment");
		// The next request gets an empty array, so the page asked for by the idle scroll comes
		// back empty.
		answer("[]");
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("paging ended", () -> !ReflectionHelpers.<Boolean>getField(f, "hasMore"));
		assertFalse(texts(lv).contains(main.getString(R.string.loading_more)));
		// A further idle scroll with hasMore false changes nothing: page stays 1 and the list
		// stays at 32 rows.
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, f.page);
		assertEquals(32, lv.getCount());
	}

	@Test
	public void couponValueIsCutFromCouponInfo() {
		Context c = RuntimeEnvironment.getApplication();
		S_Coupon coupon = new S_Coupon();
		coupon.coupon_info = "满20元减5元";
		List<S_Coupon> list = new ArrayList<>(List.of(coupon));
		FrameLayout parent = new FrameLayout(c);
		// Each adapter gets its own copy of the list, and the row holder is read from the view's
		// tag.
		YhqMainAdapter.Item row = (YhqMainAdapter.Item) new YhqMainAdapter(c, new ArrayList<>(list)).getView(0, null, parent).getTag();
		// From "满20元减5元" the amount after 减, 5, is shown with the ￥ sign; the today card shows the
		// same value as "券 ￥5".
		assertEquals("￥5", row.tv_p_1.getText().toString());
		YhqTodayAdapter today = new YhqTodayAdapter(c, new ArrayList<>(list), null);
		YhqTodayHolder card = today.onCreateViewHolder(parent, 0);
		today.onBindViewHolder(card, 0);
		assertEquals("券 ￥5", card.tv_coupon_price.getText().toString());
	}
}
