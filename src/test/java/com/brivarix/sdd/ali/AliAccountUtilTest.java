/*
 * Checks the account helper against the SDK's login singleton and against cookies held by the
 * platform CookieManager. reset runs before and after every test, restoring the stub server,
 * signing out and wiping cookies, so session and cookie state cannot carry between tests; cb
 * records each login callback in got as "ok" or "fail" followed by its code.
 */
package com.brivarix.sdd.ali;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.CookieManager;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.brivarix.sdd.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliAccountUtilTest {
	Context c = RuntimeEnvironment.getApplication();
	String got;

	@Before
	@After
	public void reset() {
		TestHost.server();
		TestHost.signOut();
		CookieManager.getInstance().removeAllCookies(null);
	}

	AlibcLoginCallback cb() {
		return new AlibcLoginCallback() {
			public void onSuccess(int code) { got = "ok" + code; }
			public void onFailure(int code, String msg) { got = "fail" + code; }
		};
	}

	void cookies(String... v) {
		// Each string is set as its own cookie on one URL, so the helper reads them back as one
		// string joined with "; ".
		for (String s : v) CookieManager.getInstance().setCookie("https://.taobao.com", s);
	}

	@Test
	public void sessionSignInAndLogoutAreRelayed() {
		assertTrue(AliAccountUtil.showLogin(cb()));
		assertEquals("fail-1", got);
		assertFalse(AliAccountUtil.isLogin(c));
		assertEquals("", AliAccountUtil.getAvatar());
		Session s = new Session();
		s.openId = "o1"; s.nick = "bob"; s.avatarUrl = "http://a/1.png";
		AlibcLogin.getInstance().setTestSession(s);
		assertTrue(AliAccountUtil.showLogin(cb()));
		assertEquals("ok0", got);
		assertTrue(AliAccountUtil.isLogin(c));
		assertEquals("bob", AliAccountUtil.getNickName(c));
		assertEquals("http://a/1.png", AliAccountUtil.getAvatar());
		got = null;
		// Once signed in, showLogin returns false and does not call back, which the still-null got
		// shows.
		assertFalse(AliAccountUtil.showLogin(cb()));
		assertNull(got);
		AliAccountUtil.logout("", cb());
		assertEquals("ok0", got);
		assertFalse(AliAccountUtil.isLogin(c));
	}

	@Test
	public void sessionWithoutOpenIdIsNotSignedInAndCookieNickIsUsed() {
		Session s = new Session();
		s.openId = "";
		AlibcLogin.getInstance().setTestSession(s);
		AliAccountUtil.showLogin(null);
		cookies("_nk_=tom", "x=1");
		// An empty openId counts as signed out, and the nick then comes from the _nk_ cookie.
		assertFalse(AliAccountUtil.isLogin(c));
		assertEquals("tom", AliAccountUtil.getNickName(c));
	}

	@Test
	public void cookieNeedsTokenAndSkt() {
		cookies("_tb_token=t", "a=1");
		assertFalse(AliAccountUtil.isLogin(c));
		reset();
		cookies("skt=s", "a=1");
		// Either cookie alone is not enough; the reset in the middle clears the first pair so the
		// second half starts empty.
		assertFalse(AliAccountUtil.isLogin(c));
		cookies("_tb_token=t");
		assertTrue(AliAccountUtil.isLogin(c));
	}

	@Test
	public void uidNeedsDigitsFollowedBySemicolon() {
		cookies("munb=12a", "a=1");
		assertEquals("", AliAccountUtil.getUidFromCookie(c));
		reset();
		// "munb=12a" is rejected for the letter; "munb=123" as the last cookie has no ";" after it
		// and is rejected until "b=2" follows it.
		cookies("a=1", "munb=123");
		assertEquals("", AliAccountUtil.getUidFromCookie(c));
		cookies("b=2");
		assertEquals("123", AliAccountUtil.getUidFromCookie(c));
	}
}
