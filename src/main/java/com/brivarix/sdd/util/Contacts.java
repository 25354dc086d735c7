/*
 * Static holder for three default bitmaps, which stay null until assigned, and for integer
 * constants named as Handler message codes; 1004 has no constant.
 */
package com.brivarix.sdd.util;

import android.graphics.Bitmap;

public class Contacts {
	public static Bitmap ICON_DEFAULT_CATEGARY;
	public static Bitmap ICON_DEFAULT_BANNER;
	public static Bitmap ICON_DEFAULT_PRODUCT;

	public static final int HANDLER_1 = 1001;
	public static final int HANDLER_2 = 1002;
	public static final int HANDLER_3 = 1003;
	public static final int HANDLER_5 = 1005;
	public static final int HANDLER_6 = 1006;
	public static final int HANDLER_7 = 1007;
	public static final int HANDLER_8 = 1008;
}
