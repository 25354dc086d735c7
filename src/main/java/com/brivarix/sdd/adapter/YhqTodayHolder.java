/*
 * Caches the views of a today-coupon list row so an adapter can bind them without looking them up
 * again, and stores this holder as the row view's tag.
 */
package com.brivarix.sdd.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Coupon;

public class YhqTodayHolder extends RecyclerView.ViewHolder{

	//初始控件
	public  TextView tv_coupon_price;//购物券减价
	public  TextView tv_price;//购物券原价
	public  TextView tv_name;//购物券名字
	public  ImageView img;//图片

	/**
	 * Not set here; whatever binds the row assigns the coupon it shows.
	 */
	public S_Coupon coupon;

	public YhqTodayHolder(final View itemView) {
		super(itemView);

		img = (ImageView)itemView.findViewById(R.id.yhq_header_today_img_icon);
		tv_price = (TextView)itemView.findViewById(R.id.yhq_header_today_tv_price);
		tv_name = (TextView)itemView.findViewById(R.id.yhq_header_today_tv_name);
		tv_coupon_price = (TextView)itemView.findViewById(R.id.yhq_header_today_tv_coupon_price);

		itemView.setTag(this);
    }
}
