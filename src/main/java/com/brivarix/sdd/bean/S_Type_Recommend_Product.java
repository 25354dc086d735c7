/*
 * Serializable named group of recommended S_Product entries, as listed in S_Index.re_products.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class S_Type_Recommend_Product  implements Serializable{
	public ArrayList<S_Product> products;
	public int id;
	public String name;
}
