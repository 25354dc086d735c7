// A small working replacement for the app's utility library (com.mars.util), written from its callers.
package com.mars.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the app's activities. Fields marked @Iview(R.id.x) are filled by findViewById once
 * setContentView has run; finishALL() finishes every activity of the app that is still open.
 */
public class MBaseActivity extends FragmentActivity {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Iview {
		int value();
	}

	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (activities) {
			activities.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (activities) {
			activities.remove(this);
		}
		super.onDestroy();
	}

	public void finishALL() {
		ArrayList<Activity> open;
		synchronized (activities) {
			open = new ArrayList<Activity>(activities);
		}
		for (Activity a : open) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != null && c != MBaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Iview iview = field.getAnnotation(Iview.class);
				if (iview == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, findViewById(iview.value()));
				} catch (Exception e) {
					throw new IllegalStateException("Cannot set @Iview field " + c.getName() + "." + field.getName(), e);
				}
			}
		}
	}
}
