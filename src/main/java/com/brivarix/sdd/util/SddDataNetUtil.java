/*
 * Builds request addresses for the service's endpoints and submits each one through
 * MObjectNetWorkUtil as a POST with a null body. Parameters go in the query string, and the target
 * class clz and the listener are passed through unchanged. The singleton also holds a shared map
 * of BitmapFactory.Options by key.
 */
package com.brivarix.sdd.util;

import android.graphics.BitmapFactory;

import com.mars.util.MObjectNetWorkUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class SddDataNetUtil {
	private SddDataNetUtil() {
	}

	private static SddDataNetUtil util;

	/**
	 * Lazy singleton, so every caller shares the same m_options map.
	 */
	public static SddDataNetUtil getI() {
		if (util == null) {
			util = new SddDataNetUtil();
		}
		return util;
	}

	/**
	 * Package-visible map from key to decode options. put replaces any existing entry, and
	 * getOptions returns null for an unknown key.
	 */
	HashMap<String, BitmapFactory.Options> m_options = new HashMap<String, BitmapFactory.Options>();

	public void addOptions(String key, BitmapFactory.Options op) {
		m_options.put(key, op);
	}

	public BitmapFactory.Options getOptions(String key) {
		return m_options.get(key);
	}

	/**
	 * 获取大的分类
	 */
	public void reqType(Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		String url = "http://www.deal-service.example/sdd_web_run/type";
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 获取主页面
	 */
	public void reqIndex(String type_id, Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// type_id is appended as given without URL-encoding, so characters such as & or spaces
		// would corrupt the query.
		String url = "http://www.deal-service.example/sdd_web_run/index?id=" + type_id;
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 获取分类商品
	 */
	public void reqCategaryProduct(String parent_id, int page, int psize, Class clz,
			MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// type=1 is fixed; for example, page 2, psize 20 and parent_id 7 produce
		// ?type=1&page=2&psize=20&ptype=7.
		String url = "http://deal-service.example/sdd_web_run/product?type=1&page=" + page + "&psize=" + psize
				+ "&ptype=" + parent_id;
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 请求商品
	 */
	public void reqProdctByUrl(String url, Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// The caller supplies the complete address, which is posted unchanged.
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 获取优惠券 
	 */
	public void reqCoupon(int type, int page, int psize, Class clz,
			MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// Here psize comes before page in the query; for example, type 0, page 1 and psize 10
		// produce ?type=0&psize=10&page=1.
		String url = "http://deal-service.example/sdd_web_run/coupon?type=" + type + "&psize=" + psize + "&page="
				+ page;
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 获取抢购 
	 */
	public void reqQG(int type, int page, int psize, Class clz,
			MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		String url = "http://www.deal-service.example/sdd_web_run/qg?type=" + type + "&page=" + page + "&psize="
				+ psize;
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 获取热门分类
	 */
	public void reqHot(Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// The page size is fixed at 12 instead of coming from the caller.
		String url = "http://www.deal-service.example/sdd_web_run/hot?psize=12";
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);

	}

	/**
	 * 通过URL获取优惠券
	 */
	public void reqCouponByURL(String url, Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}

	/**
	 * 搜索
	 */
	public void reqSearch(String key, int type, int page, int psize, Class clz,
			MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// Only key is URL-encoded, as UTF-8. Any exception while encoding or submitting is caught,
		// and the listener then gets onEnd(null), so the caller is still called back.
		try {
			String url = "http://www.deal-service.example/sdd_web_run/search?type=" + type + "&key="
					+ URLEncoder.encode(key, "UTF-8") + "&page=" + page + "&psize=" + psize;
			MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
		} catch (Exception e) {
			if (mOnDataLoadEndListener != null) {
				mOnDataLoadEndListener.onEnd(null);
			}
		}

	}

	/**
	 * 获取更新version
	 */
	public void reqUpdate(String vcodes, Class clz, MObjectNetWorkUtil.OnDataLoadEndListener mOnDataLoadEndListener) {
		// vcodes is appended unencoded as the vcode parameter.
		String url = "http://www.deal-service.example/sdd_web_run/ver?vcode=" + vcodes;
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, clz, mOnDataLoadEndListener);
	}
}
