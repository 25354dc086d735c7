/*
 * Tests ProductListActivity's grid paging against the deal server on a screen 6000dp tall, so
 * every loaded row fits and the last position counts as visible. shown waits for the flipper's
 * content child, the expected product count and the last position on screen. idleAtEnd reports a
 * scroll stop and returns the private page field, so each call shows whether a new page was
 * requested.
 */
package com.brivarix.sdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;

import com.brivarix.sdd.R;
import com.brivarix.sdd.TestHost;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp")
public class ProductListActivityTest {
	@Before
	public void setUp() {
		TestHost.server();
	}

	private static ProductListActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra("TITLE", "连衣裙").putExtra("URL", "http://www.deal-service.example/sdd_web_run/product?type=1&ptype=201");
		return Robolectric.buildActivity(ProductListActivity.class, i).setup().get();
	}

	private static void shown(ProductListActivity a, int count) {
		TestHost.waitFor(count + " products", () -> a.vf_content.getDisplayedChild() == 0 && a.mAdapter != null
				&& a.mAdapter.getCount() == count && a.mGridView.getLastVisiblePosition() == a.mGridView.getCount() - 1);
	}

	private static boolean footer(ProductListActivity a) {
		// The loading-more text is found among the grid's visible texts; the test expects it while
		// further pages may follow.
		return TestHost.texts(a.mGridView).contains(a.getString(R.string.loading_more));
	}

	private static int page(ProductListActivity a) {
		try {
			Field f = ProductListActivity.class.getDeclaredField("page");
			f.setAccessible(true);
			return f.getInt(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static int idleAtEnd(ProductListActivity a) {
		a.onScrollStateChanged(a.mGridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return page(a);
	}

	@Test
	public void pagesUntilAShortPageThenBack() throws Exception {
		ProductListActivity a = open();
		shown(a, 30);
		assertEquals("连衣裙", a.tv_title.getText().toString());
		assertTrue(footer(a));
		assertEquals(1, idleAtEnd(a));
		assertEquals(1, idleAtEnd(a)); // a second stop before the reply asks for no further page
		shown(a, 35);
		// A second page of 5, after the first 30, ends paging: the footer goes, and a later stop
		// stays on page 1.
		assertFalse(footer(a));
		assertEquals(1, idleAtEnd(a));
		a.img_back.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadsAreRetried() throws Exception {
		TestHost.offline();
		ProductListActivity a = open();
		TestHost.waitFor("reload button", () -> a.vf_content.getDisplayedChild() == 2);
		TestHost.server();
		a.btn_reload.performClick();
		shown(a, 30);
		TestHost.offline();
		assertEquals(1, idleAtEnd(a));
		// Once the offline request fails, page goes back to 0, so the next stop requests page 1
		// again.
		TestHost.waitFor("page rolled back", () -> page(a) == 0);
		TestHost.server();
		assertEquals(1, idleAtEnd(a));
		shown(a, 35);
	}
}
