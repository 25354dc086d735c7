/*
 * Flash-sale item: prices, a sale window, total and sold amounts as strings, an int id, and an
 * icon_key that defaults to empty.
 */
package com.brivarix.sdd.bean;

public class S_Qg {
	
	public String reserve_price;
	public String pic_url;
	public String ctime;
	public String title;
	public String category_name;
	public String start_time;
	public String end_time;
	public String click_url;
	public String total_amount;
	public String sold_num;
	public String zk_final_price;
	public String num_iid;
	public int id;

	public String icon_key="";
}
