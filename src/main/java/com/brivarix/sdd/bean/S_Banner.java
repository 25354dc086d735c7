/*
 * Serializable home-page banner with an image URL, a name and a target URL, plus an ImageView
 * reference and an icon_key that defaults to an empty string.
 */
package com.brivarix.sdd.bean;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * 首页banner
 */
public class S_Banner implements Serializable {
	public int id;
	public String s_icon_url;// 图片URL
	public String s_name;// 名称
	public String s_url;// 跳转的URL
	
	public ImageView mImg;
	public String icon_key="";
}
