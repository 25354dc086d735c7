/*
 * Coupon search result: the matching coupons plus a count kept as a string.
 */
package com.brivarix.sdd.bean;

import java.util.ArrayList;

/**
 * 优惠券搜索类
 */
public class S_Coupon_Search {
	public ArrayList<S_Coupon> coupons;
	public String num;
}
