package com.brivarix.sdd.ali;

public class NumberUtil
{
	/**
	 * The number in str, or fallback when str is not one.
	 */
	public static long parseLong(String str, long fallback)
	{
		try
		{
			return Long.parseLong(str.trim());
		}
		catch (Exception e)
		{
			return fallback;
		}
	}
}
