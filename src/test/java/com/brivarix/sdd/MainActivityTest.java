/*
 * Robolectric tests that drive MainActivity and BrowerActivity through the UI against the deal
 * server that TestHost starts. They cover bottom tab switching, the update check, recreation, the
 * sign-in check on the cart, and the browser's URL choice, title and back handling. The helpers
 * tap a view and then drain the main looper, so posted work has landed before each assertion.
 */
package com.brivarix.sdd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.view.SddWebView;
import com.mars.util.MThreadManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A link passed as the URL extra. The browser test expects it to be loaded unchanged whenever
	 * the item id is not used.
	 */
	private static final String ITEM = "https://s.click.taobao.com/t?e=1";

	/**
	 * Runs before and after every test. It points the proxy back at the deal server and clears any
	 * session set on AlibcLogin, so no test inherits another's state.
	 */
	@Before
	@After
	public void reset() {
		TestHost.server();
		TestHost.signOut();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Drains the main looper so the work the click posts, such as fragment transactions,
		// finishes before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks both halves of a bottom tab: the icon's selected flag, and the label colour
	 * (statuColor when on, bottom_nor_color when off).
	 */
	static void assertTab(Activity a, int img, int tv, boolean on) {
		assertEquals(on, a.findViewById(img).isSelected());
		assertEquals(a.getColor(on ? R.color.statuColor : R.color.bottom_nor_color),
				((TextView) a.findViewById(tv)).getCurrentTextColor());
	}

	static MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void startShowsHomeAndOffersUpdate() {
		MainActivity a = start();
		assertEquals("首页 | 优惠券 | 抢购 | 我的", TestHost.texts((View) a.findViewById(R.id.lay_bottom_ll_main).getParent()));
		assertTab(a, R.id.lay_bottom_img_main, R.id.lay_bottom_tv_main, true);
		assertTrue(a.homeFragment.isAdded() && !a.homeFragment.isHidden());
		// The dialog arrives after start rather than at once, so the test waits for it.
		TestHost.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(a, R.id.lay_bottom_ll_my);
		assertEquals(View.VISIBLE, a.findViewById(R.id.h_my_img_check_new).getVisibility());
	}

	@Test
	public void installedLatestVersionOffersNoUpdate() throws Exception {
		// Sets the installed versionCode to 2 before the activity starts. This test expects that
		// version to count as current.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.brivarix.sdd").versionCode = 2;
		MainActivity a = start();
		tap(a, R.id.lay_bottom_ll_my);
		tap(a, R.id.h_my_rl_check);
		// Reads MThreadManager's private pool so the wait can also require that no worker is still
		// active. Otherwise a late reply could still change the screen after the asserts.
		Field f = MThreadManager.class.getDeclaredField("pool");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(MThreadManager.getInstant());
		TestHost.waitFor("replies", () -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()) && pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, a.findViewById(R.id.h_my_img_check_new).getVisibility());
	}

	@Test
	public void tabsAreMadeOnceThenHiddenAndShown() {
		MainActivity a = start();
		assertNull(a.yhqFragment);
		tap(a, R.id.lay_bottom_ll_yhq);
		Fragment yhq = a.yhqFragment;
		assertTrue(yhq.isAdded() && !yhq.isHidden() && a.homeFragment.isHidden());
		assertTab(a, R.id.lay_bottom_img_yhq, R.id.lay_bottom_tv_yhq, true);
		assertTab(a, R.id.lay_bottom_img_main, R.id.lay_bottom_tv_main, false);
		tap(a, R.id.lay_bottom_ll_qg);
		tap(a, R.id.lay_bottom_ll_my);
		tap(a, R.id.lay_bottom_ll_yhq);
		// The same instance comes back after three more switches: tabs are hidden and shown, not
		// rebuilt.
		assertSame(yhq, a.yhqFragment);
		assertTrue(!yhq.isHidden() && a.myFragment.isHidden() && a.qgFragment.isHidden());
		assertTab(a, R.id.lay_bottom_img_my, R.id.lay_bottom_tv_my, false);
		assertTab(a, R.id.lay_bottom_img_yhq, R.id.lay_bottom_tv_yhq, true);
		tap(a, R.id.lay_bottom_ll_main);
		assertTrue(!a.homeFragment.isHidden() && yhq.isHidden());
	}

	@Test
	public void recreatedActivityShowsOneHomeTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the home list to exist and for the coupon flipper to leave child 1, so both
		// fragments have views before recreate.
		TestHost.waitFor("home pages", () -> c.get().findViewById(R.id.main_product_lv_content) != null);
		tap(c.get(), R.id.lay_bottom_ll_yhq);
		ViewFlipper coupons = c.get().findViewById(R.id.yhq_main_vf_content);
		TestHost.waitFor("coupons", () -> coupons.getDisplayedChild() != 1);
		MainActivity a = c.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = a.findViewById(R.id.main_fl_content);
		// After recreate the container holds only the home view. The coupon view returns only when
		// its tab is tapped, making two children.
		assertEquals(1, content.getChildCount());
		assertSame(a.homeFragment.getView(), content.getChildAt(0));
		assertTab(a, R.id.lay_bottom_img_main, R.id.lay_bottom_tv_main, true);
		tap(a, R.id.lay_bottom_ll_yhq);
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void cartOpensOnlyWhenSignedIn() {
		MainActivity a = start();
		tap(a, R.id.h_home_img_cart);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		Session s = new Session();
		s.openId = "o1";
		AlibcLogin.getInstance().setTestSession(s);
		// With a session set, the first tap still starts nothing. Only the second opens
		// BrowerActivity on the cart page.
		tap(a, R.id.h_home_img_cart);
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(a, R.id.h_home_img_cart);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("购物车", i.getStringExtra("TITLE"));
		assertEquals("https://h5.m.taobao.com/mlapp/cart.html", i.getStringExtra("URL"));
	}

	static BrowerActivity brower(String itemId, boolean src) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowerActivity.class).putExtra("TITLE", "T")
				.putExtra("URL", ITEM).putExtra("ITEMID", itemId).putExtra("SRC", src);
		return Robolectric.buildActivity(BrowerActivity.class, i).setup().get();
	}

	static String loaded(BrowerActivity b) {
		return shadowOf((SddWebView) b.findViewById(R.id.brower_web_content)).getLastLoadedUrl();
	}

	@Test
	public void browserLoadsItemOrUrlTakesTitleAndWalksBack() {
		BrowerActivity b = brower("123", false);
		// A numeric id with SRC false loads the item page built from that id. A non-numeric id, or
		// SRC true, loads the URL extra instead.
		assertEquals("https://item.taobao.com/item.htm?id=123", loaded(b));
		assertEquals(ITEM, loaded(brower("abc", false)));
		assertEquals(ITEM, loaded(brower("123", true)));
		SddWebView w = b.findViewById(R.id.brower_web_content);
		TextView title = b.findViewById(R.id.brower_tv_title);
		WebChromeClient c = shadowOf(w).getWebChromeClient();
		// An empty title, or a title that is a URL, keeps the title passed in. Any other title
		// replaces it.
		c.onReceivedTitle(w, "");
		c.onReceivedTitle(w, "https://item.taobao.com/");
		assertEquals("T", title.getText().toString());
		c.onReceivedTitle(w, "Page");
		assertEquals("Page", title.getText().toString());
		// Back goes one step back in the web history while there is history, and finishes the
		// activity once there is none.
		shadowOf(w).setCanGoBack(true);
		b.onBackPressed();
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(b.isFinishing());
		shadowOf(w).setCanGoBack(false);
		b.onBackPressed();
		assertTrue(b.isFinishing());
	}
}
