/*
 * Checks DensityUtil's rounding between dp and px, and checks that SddWebView.destroy() detaches
 * the view, on a plain Activity with the proxy pointed at the deal server.
 */
package com.brivarix.sdd.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivarix.sdd.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SmallViewsTest {
	Activity a;

	@Before
	public void setUp() {
		TestHost.server();
		a = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void densityRoundsToNearest() {
		// At hdpi the density is 1.5: 10 gives 15, 10.4 gives 15.6 and rounds to 16, 16 gives
		// 10.67 and rounds to 11, and 14 gives 9.33 and rounds to 9.
		DensityUtil d = DensityUtil.getI(a);
		assertEquals(15, d.dip2px(10));
		assertEquals(16, d.dip2px(10.4f));
		assertEquals(11, d.px2dip(16));
		assertEquals(9, d.px2dip(14));
		// At xhdpi the density is 2, so 10 dp must give 20; the value from getI has to follow the
		// new configuration.
		RuntimeEnvironment.setQualifiers("xhdpi");
		assertEquals(20, DensityUtil.getI(RuntimeEnvironment.getApplication()).dip2px(10));
	}

	@Test
	public void destroyDetachesFromHeaderOrParent() {
		// destroy removes the view from a ListView's headers when it is a header, otherwise from
		// its parent, and the last case checks that a parentless view still reaches
		// WebView.destroy().
		ListView lv = new ListView(a);
		SddWebView header = new SddWebView(a);
		lv.addHeaderView(header);
		lv.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] {"x"}));
		a.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(lv, header.getParent());
		header.destroy();
		assertEquals(0, lv.getHeaderViewsCount());
		FrameLayout f = new FrameLayout(a);
		SddWebView child = new SddWebView(a);
		f.addView(child);
		child.destroy();
		assertEquals(0, f.getChildCount());
		SddWebView alone = new SddWebView(a);
		alone.destroy();
		assertTrue(shadowOf(alone).wasDestroyCalled());
	}
}
