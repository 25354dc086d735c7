/*
 * Serializable coupon record that keeps item, seller and price details, coupon counts, validity
 * times and a click link. Every value except id is held as a string as received, so callers must
 * parse counts and prices themselves.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 优惠券信息
 */
public class S_Coupon implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving an ID from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	// 跳转商品URL
	public String item_url;
	// 卖家昵称
	public String nick;
	// 图片
	public String pict_url;

	/**
	 * Starts as an empty string rather than null.
	 */
	public String icon_key="";

	// 价格
	public String zk_final_price;

	// 标题
	public String title;

	// 分类
	public String category;
	public String user_type;

	// 销售量
	public String volume;
	// 商品简介
	public String item_description;

	public String commission_rate;
	// 卖家id
	public String seller_id;
	// 缩略图
	public String small_images;

	public String coupon_total_count;
	public String coupon_remain_count;
	// 开始时间
	public String coupon_start_time;
	// 结束时间
	public String coupon_end_time;
	public String coupon_click_url;
	public String shop_title;

	public String coupon_info;
	public String num_iid;
}
