/*
 * Search hot-key entry with an id, the key text and an integer sum.
 */
package com.brivarix.sdd.bean;

/**
 * 搜索热键
 */
public class S_Search_Key {
	public int id;
	public String key;
	public int sum;
}
