/*
 * Default pid and taoke app key read by AlibcTradeUtil's parameter builders.
 */
package com.brivarix.sdd.ali;

public class CpConfig
{
	public static String aliPid = "YOUR_ALI_PID";

	public static String taokeKey = "YOUR_TAOKE_APP_KEY";


}
