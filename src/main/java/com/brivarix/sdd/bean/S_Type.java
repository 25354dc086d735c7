package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 分类 首页
 */
public class S_Type implements Serializable
{
	public String s_name; // 按钮名称
	public String s_coupon_count; // 优惠券 个数
	public String s_icon; // icon
	public String id; // id
	
	public S_Index mIndex;

	public String icon_key = "";
}
