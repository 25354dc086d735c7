/*
 * Product search result: a list of S_Product entries and a count kept as a string.
 */
package com.brivarix.sdd.bean;

import java.util.ArrayList;

/**
 * 搜索列表类
 */
public class S_Search {

	public String num;
	public ArrayList<S_Product> products;
	
}
