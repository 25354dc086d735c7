package com.brivarix.sdd.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages leaving to the left slide out; pages leaving to the right fade and shrink in place, so the
 * next page seems to come from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		if (position <= 0 || position >= 1) {
			// the current page, pages leaving to the left, and pages off screen
			view.setAlpha(position < -1 || position >= 1 ? 0 : 1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			view.setAlpha(1 - position);
			// counter the pager's own slide so the page stays in place
			view.setTranslationX(view.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
