/*
 * Covers the flash sale tab and QGAdapter's countdown. digits joins a row's six countdown text
 * views so a countdown reads as HHMMSS. The tab test checks row texts, that a pending row ticks,
 * that only running sales open the browser, paging, and that the tick's handler messages are gone
 * once the activity is destroyed; the adapter test binds rows at fixed offsets from now and checks
 * the digits and the started state.
 */
package com.brivarix.sdd.view;

import static com.brivarix.sdd.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivarix.sdd.MainActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.adapter.QGAdapter;
import com.brivarix.sdd.bean.S_Qg;
import com.brivarix.sdd.util.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashSaleTest {

	static String digits(QGAdapter.Item it) {
		return "" + it.tv_hour_1.getText() + it.tv_hour_2.getText() + it.tv_second_1.getText()
				+ it.tv_second_2.getText() + it.tv_ss_1.getText() + it.tv_ss_2.getText();
	}

	@Test
	@Config(qualifiers = "h3000dp")
	public void flashSaleTabShowsRowsTicksPagesAndOpensRunningSales() throws Exception {
		server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.lay_bottom_ll_qg).performClick();
		// Idling lets the tab switch run and its data load start.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = main.findViewById(R.id.qg_lv_content);
		waitFor("rows", () -> lv.getChildCount() > 11);
		assertTrue(texts(lv.getChildAt(0)).contains("34件商品等待被抢购"));
		assertTrue(texts(lv.getChildAt(1)).contains("抢购中 | 已开始150分钟，数量有限"));
		assertTrue(texts(lv.getChildAt(11)).contains("等待中"));
		QGAdapter.Item pending = (QGAdapter.Item) lv.getChildAt(11).getTag();
		// A pending row with 9 to 10 minutes left: 0009xx, or exactly 001000.
		assertTrue(digits(pending).matches("00(09\\d\\d|1000)"));
		for (int tick = 0; tick < 2; tick++) {
			String before = digits(pending);
			// Both clocks move: the countdown is measured against wall time, hence the real sleep,
			// and the looper advance runs the queued tick.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNotEquals(before, digits(pending));
		}
		lv.performItemClick(lv.getChildAt(11), 11, 0);
		// A pending row only shows one of two toast texts and starts no activity.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("心急吃不了热豆腐噢!|心急泡不到辣妹噢"));
		assertNull(shadowOf(main).getNextStartedActivity());
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("北极绒保暖内衣套装男女加绒", i.getStringExtra("TITLE"));
		assertEquals("https://item.taobao.com/item.htm?id=620571938201", i.getStringExtra("URL"));
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		H_QgFragment f = ReflectionHelpers.getField(main, "qgFragment");
		f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 36 is the adapter count once the second page is in.
		waitFor("next page", () -> lv.getAdapter().getCount() == 36);
		Handler tick = ReflectionHelpers.getField(f, "mHandler");
		// The tick keeps a message queued while the tab is alive; the check after destroy shows
		// teardown removes it.
		assertTrue(tick.hasMessages(Contacts.HANDLER_1));
		c.pause().stop().destroy();
		assertFalse("the tick ends with the fragment", tick.hasMessages(Contacts.HANDLER_1));
	}

	@Test
	public void countdownDigitsAndStartedChoice() throws Exception {
		// Seconds until start: 3725 is 1h 2m 5s, 45296 is 12h 34m 56s, 100 hours is more than six
		// digits hold, and -121 started two minutes ago.
		long[] secs = { 3725, 45296, 100 * 3600, -121 };
		List<S_Qg> qgs = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			qgs.add(new S_Qg());
		}
		QGAdapter adapter = new QGAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(qgs));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		QGAdapter.Item[] it = new QGAdapter.Item[4];
		// the second round binds warm, from a whole second 0.8-0.9 s ahead, so whole seconds left stay exact
		for (int round = 0; round < 2; round++) {
			long n;
			// Waits until now is 100 to 200 ms past a whole second.
			while ((n = System.currentTimeMillis()) % 1000 < 100 || n % 1000 > 200) {
				Thread.sleep(5);
			}
			for (int i = 0; i < 4; i++) {
				// start_time has whole-second precision, so n - n % 1000 + 1000 is the next whole
				// second; with n ending in 150 ms that is 850 ms away, plus secs[i] seconds.
				qgs.get(i).start_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(n - n % 1000 + 1000 + secs[i] * 1000));
				it[i] = (QGAdapter.Item) adapter.getView(i, null, parent).getTag();
			}
		}
		assertFalse(it[0].hasStart);
		assertEquals("等待中", it[0].tv_statu.getText().toString());
		assertEquals(View.VISIBLE, it[0].lay_end.getVisibility());
		assertEquals("010205", digits(it[0]));
		assertEquals("123456", digits(it[1]));
		// 100 hours is shown as 999999, every digit at nine.
		assertEquals("999999", digits(it[2]));
		assertTrue(it[3].hasStart);
		assertEquals("抢购中", it[3].tv_statu.getText().toString());
		// 121 seconds since start are shown as 2 whole minutes.
		assertEquals("已开始2分钟，数量有限", it[3].tv_time.getText().toString());
		assertEquals(View.GONE, it[3].lay_end.getVisibility());
	}
}
