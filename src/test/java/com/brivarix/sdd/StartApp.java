/*
 * Runs the app once, printing rather than asserting. It starts the deal server, builds
 * MainActivity and waits until the home product list has an adapter. It then prints the bottom and
 * category tab labels, the pager's current page and its title, the products among the first six
 * rows, and the update dialog's text if one is showing.
 */
package com.brivarix.sdd;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivarix.sdd.bean.S_Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start here (README: mvn -B test -Dtest=StartApp): the stub deal server, then
 * MainActivity in Robolectric, run until the home tab has loaded; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// server() also sets the proxy, so it must run before the activity makes its first
		// request.
		System.out.println("deal server on 127.0.0.1:" + TestHost.server().port());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.waitFor("the home tab", () -> {
			ListView list = activity.findViewById(R.id.main_product_lv_content);
			return list != null && list.getAdapter() != null;
		});
		ViewPager pager = activity.findViewById(R.id.main_vp_content);
		ListAdapter rows = ((ListView) activity.findViewById(R.id.main_product_lv_content)).getAdapter();
		System.out.println("bottom tabs: " + TestHost.texts((View) activity.findViewById(R.id.lay_bottom_ll_main).getParent()));
		System.out.println("category tabs: " + TestHost.texts(activity.findViewById(R.id.main_ttsi_categary)));
		System.out.println("page " + pager.getCurrentItem() + " (" + pager.getAdapter().getPageTitle(pager.getCurrentItem())
				+ "), first products by discount:");
		// This checks the first six list positions, not six products. Rows that are not S_Product
		// are skipped, so fewer than six lines may print.
		for (int i = 0; i < rows.getCount() && i < 6; i++) {
			if (rows.getItem(i) instanceof S_Product) {
				S_Product p = (S_Product) rows.getItem(i);
				System.out.println("  " + p.title + "  ￥" + p.zk_final_price + " (原价 ￥" + p.reserve_price + ")");
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("update dialog: " + TestHost.texts(dialog.getWindow().getDecorView()));
		}
	}
}
