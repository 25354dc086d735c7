package com.brivarix.sdd.ali;

public class TextUtil
{
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isEmptyTrim(String str)
	{
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for one or more digits and nothing else.
	 */
	public static boolean isDecimal(String str)
	{
		return str != null && str.matches("\\d+");
	}

	public static String filterNull(String str)
	{
		return str == null ? "" : str;
	}
}
