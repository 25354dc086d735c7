/*
 * Serializable home-page payload that groups child categories, banners and recommendation groups,
 * and carries two string keys that default to empty.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页
 */
public class S_Index implements Serializable {
	public int id;
	// 分类列表
	public ArrayList<S_Type_Child> types;
	// 轮播图片列表
	public ArrayList<S_Banner> banners;
	// 推荐
	public ArrayList<S_Type_Recommend_Product> re_products;
	public String tbkey="",tbpid="";
}
