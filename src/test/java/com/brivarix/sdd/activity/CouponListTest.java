/*
 * Tests YHQDetailActivity's coupon list against the deal server. It covers the first page, a tap
 * that opens the browser, paging at the end of the list, and retry after failures forced by
 * offline. Paging is triggered by calling onScrollStateChanged directly after selecting the last
 * row. The private page and hasMore fields are read by reflection.
 */
package com.brivarix.sdd.activity;

import static com.brivarix.sdd.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.brivarix.sdd.R;
import com.brivarix.sdd.view.CouponTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
	YHQDetailActivity a;
	ListView lv;

	@Before
	public void setUp() {
		server();
	}

	void open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YHQDetailActivity.class).putExtra("TITLE", "女装")
				.putExtra("URL", "http://www.coupon-portal.example/sdd_web_run/coupon?type=4&categaryid=1");
		a = Robolectric.buildActivity(YHQDetailActivity.class, i).setup().get();
		lv = a.findViewById(R.id.yhq_detail_lv_content);
	}

	void scrollToEnd() {
		// Selects the last row and drains the looper so that row is laid out before the stop is
		// reported.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void firstPageThenShortSecondPageAndTapOpensBrowser() {
		open();
		waitFor("first page", () -> lv.getChildCount() > 0);
		assertEquals("女装", SearchTest.text(a, R.id.yhq_detail_tv_title));
		assertEquals(21, lv.getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		CouponTest.assertBrowser(shadowOf(a).getNextStartedActivity(), "法式碎花连衣裙收腰长裙", "610382749101");
		scrollToEnd();
		a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // again, before the reply
		// Two stops before the reply still leave page at 1, so only one request went out.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(a, "page"));
		// 23 rows, against 21 after the first page, is the count after which this test expects
		// hasMore to be false.
		waitFor("second page", () -> lv.getCount() == 23);
		assertFalse(ReflectionHelpers.<Boolean>getField(a, "hasMore"));
	}

	@Test
	public void failedLoadsAreRetried() throws Exception {
		offline();
		open();
		ViewFlipper vf = a.findViewById(R.id.yhq_detail_vf_content);
		waitFor("reload shown", () -> vf.getDisplayedChild() == 2);
		server();
		a.findViewById(R.id.yhq_detail_btn_reload).performClick();
		waitFor("first page", () -> vf.getDisplayedChild() == 0 && lv.getCount() == 21);
		offline();
		scrollToEnd();
		// After the failed request page drops back to 0, so the next stop asks for page 1 again.
		waitFor("failed page", () -> ReflectionHelpers.<Integer>getField(a, "page") == 0);
		server();
		scrollToEnd();
		waitFor("second page", () -> lv.getCount() == 23);
	}
}
