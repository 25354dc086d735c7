/*
 * Serializable payload for the coupon home page: recommended coupons, the main coupon list, the
 * category types and an integer total count.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券首页
 */
public class S_Coupon_Parent implements Serializable {
	// 今日推荐
	public ArrayList<S_Coupon> today_recommend;
	// 优惠券列表
	public ArrayList<S_Coupon> coupons;
	// 分类列表
	public ArrayList<S_Type> types;
	public int coupon_count;
}
