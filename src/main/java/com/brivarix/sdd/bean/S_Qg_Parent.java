/*
 * Flash-sale list response: an integer count and the list of S_Qg items.
 */
package com.brivarix.sdd.bean;

import java.util.ArrayList;

/**
 * 抢购类
 */
public class S_Qg_Parent {
	public int count;
	public ArrayList<S_Qg> qgs;
}
