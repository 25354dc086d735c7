package com.brivarix.sdd.activity;

import android.app.Application;

import com.brivarix.sdd.bean.S_Type;

import java.util.ArrayList;

/**
 * The app's Application. data holds the category list once it is known; H_HomeFragment requests it
 * while it is null.
 */
public class SddApplication extends Application {
	public ArrayList<S_Type> data;
}
