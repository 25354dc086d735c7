/*
 * Reports whether the running Android is Lollipop (API 21) or newer, or older.
 */
package com.brivarix.sdd.ali;

import android.os.Build;

public class CompatUtil
{
	public static boolean isGreatThanOrEqualToLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isLessThanLollipop()
	{
		return !isGreatThanOrEqualToLollipop();
	}
}
