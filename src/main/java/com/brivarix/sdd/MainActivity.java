/*
 * Hosts four tab screens in one container and switches among them from a bottom bar of four
 * buttons, each an image plus label. The home fragment is created and added in onCreate, and the
 * others are created on their first tap. switchContent hides the fragment on screen and either
 * adds or shows the target, so an added fragment is never removed and keeps its views.
 * currentFragment, img_current and tv_current together record which tab is showing and
 * highlighted. At start an update check also runs; a returned version is kept in mVersion, flagged
 * on the "my" tab and offered in a dialog.
 */
package com.brivarix.sdd;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mars.util.MBaseActivity;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MUtil;
import com.brivarix.sdd.bean.S_Search_Key;
import com.brivarix.sdd.bean.S_Version;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.DialogUtil;
import com.brivarix.sdd.util.SddDataNetUtil;
import com.brivarix.sdd.view.H_HomeFragment;
import com.brivarix.sdd.view.H_MyFragment;
import com.brivarix.sdd.view.H_QgFragment;
import com.brivarix.sdd.view.H_YhqFragment;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends MBaseActivity implements View.OnClickListener {

	// bottom content
	@Iview(R.id.lay_bottom_ll_main)
	private LinearLayout lay_main;
	@Iview(R.id.lay_bottom_ll_my)
	private LinearLayout lay_my;
	@Iview(R.id.lay_bottom_ll_qg)
	private LinearLayout lay_qg;
	@Iview(R.id.lay_bottom_ll_yhq)
	private LinearLayout lay_yhq;

	@Iview(R.id.lay_bottom_img_main)
	private ImageView img_main;
	@Iview(R.id.lay_bottom_img_my)
	private ImageView img_my;
	@Iview(R.id.lay_bottom_img_qg)
	private ImageView img_qg;
	@Iview(R.id.lay_bottom_img_yhq)
	private ImageView img_yhq;

	@Iview(R.id.lay_bottom_tv_main)
	private TextView tv_main;
	@Iview(R.id.lay_bottom_tv_my)
	private TextView tv_my;
	@Iview(R.id.lay_bottom_tv_qg)
	private TextView tv_qg;
	@Iview(R.id.lay_bottom_tv_yhq)
	private TextView tv_yhq;

	// Fragment
	H_HomeFragment homeFragment = null;
	H_YhqFragment yhqFragment = null;
	H_QgFragment qgFragment = null;
	H_MyFragment myFragment = null;

	/**
	 * The fragment on screen now. switchContent compares against it to skip a tap on the open tab,
	 * and hides it when another tab opens.
	 */
	Fragment currentFragment = null;

	// the highlighted tab's text and image

	private ImageView img_current = null;
	/**
	 * img_current and tv_current hold the highlighted tab's widgets, so onClick can dim them
	 * before it highlights the tapped tab.
	 */
	private TextView tv_current = null;

	private ArrayList<S_Search_Key> keys;
	/**
	 * Set once the update request returns at least one entry. It lets the "my" tab show its marker
	 * even when that tab is first opened after the reply arrived.
	 */
	private S_Version mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not brought back: the tab fragments below are always made fresh and
		// tracked by the fields, so a recreated activity (after a rotation, say) shows one home tab.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.statuColor));

		// Placeholder bitmaps go into shared static fields before the home fragment is committed
		// below. Banner and product use the same drawable.
		Contacts.ICON_DEFAULT_BANNER = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mr);
		Contacts.ICON_DEFAULT_PRODUCT = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mr);
		Contacts.ICON_DEFAULT_CATEGARY = BitmapFactory.decodeResource(getResources(), R.drawable.pic_moren);

		lay_main.setOnClickListener(this);
		lay_my.setOnClickListener(this);
		lay_qg.setOnClickListener(this);
		lay_yhq.setOnClickListener(this);

		// The home tab starts highlighted to match homeFragment, the first fragment shown.
		img_main.setSelected(true);
		tv_main.setTextColor(getResources().getColor(R.color.statuColor));

		img_current = img_main;
		tv_current = tv_main;

		homeFragment = new H_HomeFragment();

		currentFragment = homeFragment;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		// Nothing is in the container yet, so the first fragment is added with no hide step.
		transaction.add(R.id.main_fl_content, homeFragment).commit();

		// The installed version code is sent as a string, and the reply is read as a list of
		// S_Version.
		SddDataNetUtil.getI().reqUpdate(MUtil.getVersionCode(this) + "", S_Version.class,
				new MObjectNetWorkUtil.OnDataLoadEndListener() {
					@Override
					public void onEnd(Object o) {
						if (o != null) {
							ArrayList<S_Version> versions = (ArrayList<S_Version>) o;
							if (versions.size() != 0) {
								mVersion = versions.get(0);
								// The "my" fragment may not exist yet. In that case onClick shows
								// the marker when it creates the tab.
								if (myFragment != null) {
									myFragment.showNewIcon();
								}
								DialogUtil.getI(MainActivity.this).showUpdate(mVersion);
							}
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back closes the app through finishALL instead of returning to an earlier tab.
		finishALL();
	}

	@Override
	public void onClick(View view) {
		// The old tab is dimmed before the tapped one is highlighted. Tapping the open tab dims
		// and re-highlights it, and switchContent then does nothing.
		if (tv_current != null) {
			tv_current.setTextColor(getResources().getColor(R.color.bottom_nor_color));
		}
		if (img_current != null) {
			img_current.setSelected(false);
		}
		switch (view.getId()) {
		case R.id.lay_bottom_ll_main:
			img_main.setSelected(true);
			tv_main.setTextColor(getResources().getColor(R.color.statuColor));
			tv_current = tv_main;
			img_current = img_main;
			if (homeFragment == null) {
				homeFragment = new H_HomeFragment();
			}
			switchContent(currentFragment, homeFragment);
			break;
		case R.id.lay_bottom_ll_my:
			img_my.setSelected(true);
			tv_my.setTextColor(getResources().getColor(R.color.statuColor));
			tv_current = tv_my;
			img_current = img_my;
			if (myFragment == null) {
				myFragment = new H_MyFragment();
			}
			switchContent(currentFragment, myFragment);
			// Covers a version reply that arrived before this fragment existed.
			if (mVersion != null) {
				myFragment.showNewIcon();
			}
			break;
		case R.id.lay_bottom_ll_qg:
			img_qg.setSelected(true);
			tv_qg.setTextColor(getResources().getColor(R.color.statuColor));
			tv_current = tv_qg;
			img_current = img_qg;
			if (qgFragment == null) {
				qgFragment = new H_QgFragment();
			}
			switchContent(currentFragment, qgFragment);
			break;
		case R.id.lay_bottom_ll_yhq:
			img_yhq.setSelected(true);
			tv_yhq.setTextColor(getResources().getColor(R.color.statuColor));
			tv_current = tv_yhq;
			img_current = img_yhq;
			if (yhqFragment == null) {
				yhqFragment = new H_YhqFragment();
			}
			switchContent(currentFragment, yhqFragment);
			break;
		}
	}

	/**
	 * Does nothing when to is already current. Otherwise it hides from, adds to on its first visit
	 * and shows it after that. Callers pass currentFragment as from.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (currentFragment != to) {
			// currentFragment is updated at once, while the transaction runs later, so a quick
			// second tap already compares against the new tab.
			currentFragment = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.main_fl_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中

			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

}
