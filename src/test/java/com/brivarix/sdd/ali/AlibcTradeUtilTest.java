/*
 * Exercises the trade helper's H5 page loading with a shadowed WebView, its login URL check, and
 * its private taoke parameter builder. product and the load tests read the last URL handed to the
 * WebView, so each check sees only the most recent load; params reaches the private static builder
 * through reflection.
 */
package com.brivarix.sdd.ali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.brivarix.sdd.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlibcTradeUtilTest {
	Activity a;
	WebView wv;

	@Before
	public void setUp() {
		TestHost.server();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		wv = new WebView(a);
	}

	String product(String id, String url) {
		assertTrue(AlibcTradeUtil.loadProductByItemIdOrUrlH5(a, id, url, wv, null, null, "", false));
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void productOpensItemIdFirstElseUrl() {
		// Only a numeric id other than 0 builds the item URL; a blank, "0" or non-numeric id falls
		// back to the given url.
		assertEquals("https://item.taobao.com/item.htm?id=123", product("123", "http://u/0"));
		assertEquals("http://u/1", product(" ", "http://u/1"));
		assertEquals("http://u/2", product("0", "http://u/2"));
		assertEquals("http://u/3", product("abc", "http://u/3"));
	}

	@Test
	public void urlsLoadH5OnlyWithWebView() {
		assertTrue(AlibcTradeUtil.loadUrlByH5(a, "http://u/a", wv, null, null, true));
		assertEquals("http://u/a", shadowOf(wv).getLastLoadedUrl());
		assertTrue(AlibcTradeUtil.loadUlandUrlH5(a, "http://u/b", wv, null, null, "", true, false));
		assertEquals("http://u/b", shadowOf(wv).getLastLoadedUrl());
		// Without a WebView the H5 load reports false.
		assertFalse(AlibcTradeUtil.loadUrlByH5(a, "http://u/c", null, null, null, true));
	}

	@Test
	public void loginUrlCheck() {
		assertTrue(AlibcTradeUtil.isAliLoginUrl("https://login.m.taobao.com/login.htm?x=1"));
		// A login path alone does not count, the login host must match, and blank or null input is
		// rejected.
		assertFalse(AlibcTradeUtil.isAliLoginUrl("https://item.taobao.com/login"));
		assertFalse(AlibcTradeUtil.isAliLoginUrl(" "));
		assertFalse(AlibcTradeUtil.isAliLoginUrl(null));
	}

	AlibcTaokeParams params(String pid, boolean app) throws Exception {
		Method m = AlibcTradeUtil.class.getDeclaredMethod("newTaokeParams", String.class, boolean.class);
		m.setAccessible(true);
		// The receiver is null because the method is static.
		return (AlibcTaokeParams) m.invoke(null, pid, app);
	}

	@Test
	public void taokeParamsPidAdzoneAndAppkey() throws Exception {
		AlibcTaokeParams p = params("mm_1_2_3", true);
		assertEquals("mm_1_2_3", p.getPid());
		// The adzone id is the last underscore-separated part of the pid, "3" for mm_1_2_3, and
		// the app flag true adds the taokeAppkey extra.
		assertEquals("3", p.getAdzoneid());
		assertEquals(Collections.singletonMap("taokeAppkey", CpConfig.taokeKey), p.extraParams);
		p = params(" ", false);
		// A blank or null pid falls back to CpConfig.aliPid with no adzone id, and a false flag
		// leaves extraParams null.
		assertEquals(CpConfig.aliPid, p.getPid());
		assertNull(p.getAdzoneid());
		assertNull(p.extraParams);
		assertEquals(CpConfig.aliPid, params(null, true).getPid());
	}
}
