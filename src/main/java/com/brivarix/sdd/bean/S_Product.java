package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 商品信息
 */
public class S_Product implements Serializable {
	public String icon_key="";
	public int id;
	// 商品链接
	public String item_url;
	// 商品名称
	public String title;
	// 销售量
	public String volume;
	// 商品图片
	public String pict_url;
	// 价格
	public String zk_final_price;
	// 用户类型
	public String user_type;
	// 昵称
	public String nick;
	// 卖家id
	public String seller_id;
	// 小图片
	public String small_images;
	// 原始价格
	public String reserve_price;
	// 发货地点
	public String provcity;
	// 淘宝商品id
	public String num_iid;
	
	

	public int s_search_type_id;
	public int s_type_child_id;
}
