/*
 * Serializable home-page category with a name and icon. s_type_index_id holds its parent's key.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 首页分类
 */
public class S_Type_Child implements Serializable {
	public int s_type_index_id;// 外键
	public int id;
	public String name; // 分类名称
	public String icon; // 图标
	public String icon_key="";
}
