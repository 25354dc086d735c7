/*
 * Converts between dp and px using the display density. getI overwrites the shared static scale
 * from the given context on every call, and both conversions round by adding 0.5 before
 * truncating; for example, 10 dp at density 1.5 gives 15 px.
 */
package com.brivarix.sdd.view;

import android.content.Context;

public class DensityUtil {
	private static float scale;
	private static DensityUtil mUtil;
	public static DensityUtil getI(Context context){
		scale=context.getResources().getDisplayMetrics().density;
		if(mUtil==null){
			mUtil=new DensityUtil();
		}
		return mUtil;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public  int dip2px( float dpValue) {
		
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public  int px2dip( float pxValue) {
		
		return (int) (pxValue / scale + 0.5f);
	}

}
