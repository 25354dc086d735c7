/*
 * Drives the "my" tab of MainActivity under Robolectric against the local deal server that
 * TestHost sets up. It covers the version and cache-size labels, sign-in gating of favourites and
 * orders, cache clearing, and the update dialog's download, install and failure toasts. Every test
 * starts in open(): shared state is reset, a 1 MiB cache file is written, the test waits for the
 * update dialog the launch brings up, and the my tab is tapped. reset() also runs after each test,
 * so sign-in state and the downloading flag never carry over.
 */
package com.brivarix.sdd.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.brivarix.sdd.MainActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.TestHost;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.bean.S_Version;
import com.brivarix.sdd.util.DialogUtil;
import com.mars.util.MUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	private static final String APK = "http://www.deal-service.example/sdd_web_run/apk/sdd.apk";
	private MainActivity a;
	private File cached;

	@Before
	public void open() throws Exception {
		// Clears state left by another test class before anything starts; server() also points the
		// proxy back at the deal server after offline() or answer().
		reset();
		cached = new File(MUtil.getCacheFolder(RuntimeEnvironment.getApplication()), "c.bin");
		// 1 << 20 = 1048576 zero bytes, which the tests expect the tab to show as "1.0M".
		Files.write(cached.toPath(), new byte[1 << 20]);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The startup update check finishes asynchronously; checkUpdateDownloadsAndAsksToInstall
		// relies on this first dialog already being shown.
		TestHost.waitFor("update dialog", () -> dialog() != null);
		tap(R.id.lay_bottom_ll_my);
	}

	@After
	public void reset() {
		TestHost.server();
		TestHost.signOut();
		// The DialogUtil singleton outlives each activity, and downloadFailuresAndBusy sets this
		// flag to true.
		DialogUtil.getI(RuntimeEnvironment.getApplication()).downloading = false;
	}

	private static AlertDialog dialog() {
		// This is the newest dialog in the process, so comparing by identity tells a new dialog
		// from the startup one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void tap(int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The count covers every toast in the test, so it checks that each tap added exactly one.
	 */
	private void assertToast(String text, int count) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(count, ShadowToast.shownToastCount());
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call checks a fresh launch.
	 */
	private void assertOpens(int id, String title, String url) {
		tap(id);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("TITLE"));
		assertEquals(url, i.getStringExtra("URL"));
	}

	@Test
	public void showsVersionAndCacheThenSignsInForFavouritesAndOrders() {
		assertEquals("V1.0", text(R.id.h_my_tv_version));
		TestHost.waitFor("cache size", () -> text(R.id.h_my_tv_clear).equals("1.0M"));
		// signOut cleared the test session, so sign-in fails and the favourites tap starts
		// nothing.
		tap(R.id.h_my_tv_name);
		assertToast("授权失败", 1);
		tap(R.id.h_my_rl_collect);
		assertToast("授权失败", 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		Session s = new Session();
		s.openId = "o1";
		s.nick = "Nick";
		// The next showLogin signs in with this session, and the name label then shows its nick.
		AlibcLogin.getInstance().setTestSession(s);
		tap(R.id.h_my_tv_name);
		assertEquals("Nick", text(R.id.h_my_tv_name));
		assertOpens(R.id.h_my_rl_collect, "我的收藏", "https://h5.m.taobao.com/fav/index.htm");
		assertOpens(R.id.h_my_rl_order, "我的订单", "https://h5.m.taobao.com/mlapp/olist.html");
	}

	@Test
	public void clearsCache() {
		TestHost.waitFor("cache size", () -> text(R.id.h_my_tv_clear).equals("1.0M"));
		tap(R.id.h_my_rl_clear);
		// The label going blank marks the clear as done; only then must the cached file be gone.
		TestHost.waitFor("blank size", () -> text(R.id.h_my_tv_clear).isEmpty());
		assertFalse(cached.exists());
	}

	@Test
	public void checkUpdateDownloadsAndAsksToInstall() {
		AlertDialog first = dialog();
		first.findViewById(R.id.dialog_update_btn_cancel).performClick();
		assertFalse(first.isShowing());
		tap(R.id.h_my_rl_check);
		TestHost.waitFor("update dialog", () -> dialog() != first);
		AlertDialog d = dialog();
		assertTrue(TestHost.texts(d.getWindow().getDecorView()).contains("新增限时抢购开抢倒计时"));
		d.findViewById(R.id.dialog_update_btn_down).performClick();
		assertFalse(d.isShowing());
		NotificationManager nm = a.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());
		TestHost.waitFor("install", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// This path is built by concatenation, so the test expects getCacheFolder's path to end
		// with a separator.
		File apk = new File(MUtil.getCacheFolder(a) + "sdd.apk");
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(Uri.fromFile(apk), i.getData());
		assertTrue(apk.length() > 0);
		assertEquals(0, shadowOf(nm).size());
	}

	private String download(String url, String md5) {
		S_Version v = new S_Version();
		v.s_info = "i";
		v.s_durl = url;
		v.s_md5 = md5;
		// The toast count is taken first so an older toast is not mistaken for the download's
		// result.
		int n = ShadowToast.shownToastCount();
		DialogUtil.getI(a).showUpdate(v);
		dialog().findViewById(R.id.dialog_update_btn_down).performClick();
		TestHost.waitFor("toast", () -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void downloadFailuresAndBusy() {
		// With an md5 of "0" a failure toast and no install are expected; a missing file gives the
		// other failure toast; while downloading is true the busy message is expected.
		assertEquals("下载失败,请重试", download(APK, "0"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("获取失败,请重试", download(APK + ".missing", null));
		DialogUtil.getI(a).downloading = true;
		assertTrue(download(APK + ".missing", null).endsWith("正在下载中..."));
	}
}
