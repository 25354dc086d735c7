/*
 * Serializable shop record with a title, logo, address, seller nickname, coupon count, main type
 * and user id. The serialVersionUID is fixed, and icon_key defaults to an empty string.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 店铺信息
 */
public class S_Shop implements Serializable {
	/**
	 * 店铺id
	 */
	public int id;
	/**
	 * 店铺名称
	 */
	public String shop_title;
	/**
	 * 店铺logo
	 */
	public String pict_url;
	/**
	 * 店铺地址
	 */
	public String shop_url;
	/**
	 * 卖家昵称
	 */
	public String seller_nick;
	
	/**
	 * Starts empty rather than null.
	 */
	public String icon_key="";
	/**
	 * 优惠券总数
	 */
	public int s_coupon_count;
	/**
	 * 主类型
	 */
	public String shop_type;
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -3711783404085172148L;
	
	/**
	 * 淘宝ID
	 */
	public String user_id;
	
	
}
