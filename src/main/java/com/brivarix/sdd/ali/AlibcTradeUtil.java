/*
 * Opens Taobao pages through the Alibc trade SDK, either inside a supplied WebView (H5) or with
 * the native open type. Most entries build a page, either an AlibcPage from a URL or an
 * AlibcDetailPage from an item id, plus taoke parameters from a pid. They then go through showUrl,
 * which returns a boolean and needs a WebView, or showActivity, which returns nothing. Both paths
 * end in AlibcTrade.show. A blank pid or null parameters fall back to CpConfig.aliPid. The order
 * and cart loaders skip the SDK and load the URL directly.
 */
package com.brivarix.sdd.ali;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 阿里百川SDk交易模块相关工具类
 */
public class AlibcTradeUtil
{

	/**
	 * 加载url,使用H5
	 * @param activity
	 * @param url 目标url
	 * @param webView 承载控件
	 * @param webViewClient
	 * @param webChromeClient
	 * @param needLoginByUrl 是否需要登陆
	 * @return true 加载url, false 加载url失败，例如参数非法等。
	 */
	public static boolean loadUrlByOnlineConfig(Activity activity, String url, WebView webView, WebViewClient webViewClient,
	                                            WebChromeClient webChromeClient, boolean needLoginByUrl)
	{
		// Passes null taoke parameters, which showUrl replaces with the default app parameters
		// built from CpConfig.aliPid.
		return loadUrlByH5(activity, url, webView, webViewClient,
		                   webChromeClient, null, needLoginByUrl);
	}

	/**
	 * 打开联盟H5链接
	 * @param activity
	 * @param pid 淘宝联盟PID
	 * @return
	 */
	public static boolean loadUlandUrlH5(Activity activity, String url, WebView webView, WebViewClient webViewClient,
	                                            WebChromeClient webChromeClient, String pid, boolean newTaoUnion /*是否开启新联盟*/, boolean needLoginByUrl)
	{
		// newTaoUnion selects the app form of the parameters, which adds an adzone id and the
		// taoke app key.
		AlibcTaokeParams taokeParams = newTaokeParams(pid, newTaoUnion);
		
		return loadUrlByH5(activity, url, webView, webViewClient,
		                   webChromeClient, taokeParams, needLoginByUrl);
	}
	
	/**
	 * 打开商品详情
	 * @param activity
	 * @param itemId 商品itemid，有效时以itemid为准
	 * @param url 商品url,itemid无效时使用
	 * @param pid 淘宝联盟pid
	 * @param taoUnion 是否开启新联盟
	 * @return
	 */
	public static boolean loadProductByItemIdOrUrlH5(Activity activity, String itemId, String url, WebView webView, WebViewClient webViewClient,
	                                                 WebChromeClient webChromeClient, String pid, boolean taoUnion)
	{
		// Always returns true because the item-id path gives no result; an exception inside the
		// SDK call is not reported here.
		AlibcTaokeParams taokeParams = newTaokeParams(pid, taoUnion);
		startActivityByItemIdH5(activity, webView, webViewClient, webChromeClient, itemId, url, taokeParams);
		return true;
	}

	/**
	 * 加载订单
	 */
	public static boolean loadOrderUrlByOnlineConfig(Activity activity, String url, WebView webView, WebViewClient webViewClient,
	                                                 WebChromeClient webChromeClient, boolean needLoginByUrl)
	{
		// Loads straight into the WebView without the trade SDK or taoke parameters, and reports
		// true whatever happens.
		webView.loadUrl(TextUtil.filterNull(url));
		return true;
	}

	/**
	 * 加载购物车
	 */
	public static boolean loadCartUrlByOnlineConfig(Activity activity, String url, WebView webView, WebViewClient webViewClient,
	                                                 WebChromeClient webChromeClient, boolean needLoginByUrl)
	{
		webView.loadUrl(TextUtil.filterNull(url));
		return true;
	}

	/**
	 * 加载url,使用H5
	 * @return true 加载url, false 加载url失败，例如参数非法等。
	 */
	public static boolean loadUrlByH5(Activity activity, String url, WebView webView, WebViewClient webViewClient,
	                                  WebChromeClient webChromeClient, boolean autoLogin)
	{
		// Uses the default app parameters; autoLogin is passed down as needLoginByUrl.
		AlibcTaokeParams taokeParams = newAppTaokeParams();
		return showUrl(activity, webView, webViewClient, webChromeClient,
		               new AlibcPage(TextUtil.filterNull(url)), OpenType.H5, taokeParams, autoLogin);
	}
	
	/**
	 * 加载url,使用H5
	 * @param taokeParams 指定到联盟的参数。
	 * @return true 加载url, false 加载url失败，例如参数非法等。
	 */
	public static boolean loadUrlByH5(Activity activity, String url,
	                                  final WebView webView, final WebViewClient webViewClient,
	                                  final WebChromeClient webChromeClient,
	                                  AlibcTaokeParams taokeParams, boolean needLoginByUrl)
	{
		return showUrl(activity, webView, webViewClient,
		               webChromeClient, new AlibcPage(TextUtil.filterNull(url)), OpenType.H5, taokeParams,
		               needLoginByUrl);
	}
	
	
	/**
	 * 打开链接,使用Native
	 */
	public static void startActivityByUrlNative(final Activity activity, final String url)
	{
		// Passes no WebView or clients; showActivity, unlike showUrl, does not require one.
		startActivityByUrlNative(activity, null, null, null, url, newAppTaokeParams());
	}
	
	/**
	 * 打开商品详情,使用Native
	 */
	public static void startActivityByItemIdNative(final Activity activity, String itemId)
	{
		startActivityByUrlNative(activity, itemId, null);
	}
	
	/**
	 * 打开商品详情,使用Native
	 */
	public static void startActivityByUrlNative(final Activity activity, String itemId, String url)
	{
		// An empty pid makes newTaokeParams fall back to CpConfig.aliPid.
		startActivityByUrlNative(activity, itemId, url, "");
	}
	
	/**
	 * 打开商品详情,使用Native
	 */
	public static void startActivityByUrlNative(final Activity activity, String itemId, String url, String pid)
	{
		AlibcBasePage page = null;
		// The item id wins only when it is non-blank and NumberUtil.parseLong gives non-zero. A
		// blank id or "0" opens the URL as a plain page, while "12345" opens the detail page.
		if (TextUtil.isEmptyTrim(itemId) || NumberUtil.parseLong(itemId, 0)==0)
		{
			page = new AlibcPage(url);
		}
		else
		{
			page = new AlibcDetailPage(TextUtil.filterNull(itemId));
		}
		// The single-argument newTaokeParams sets only the pid, with no adzone id or app key.
		showActivity(activity, null, null, 
		             null, page, newTaokeParams(pid), OpenType.Native, true);
	}
	
	/**
	 * 打开链接,使用Native
	 * @param activity
	 * @param url 目标url
	 */
	public static void startActivityByUrlNative(final Activity activity, final WebView webView,
	                                            final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                                            String url, AlibcTaokeParams taokeParams)
	{
		startActivityByUrl(activity, webView, webViewClient, webChromeClient, url, taokeParams,
		                   OpenType.Native, true);
	}
	
	/**
	 * Shared by the URL-based openers: the URL becomes a plain AlibcPage, and the caller chooses
	 * the open type.
	 */
	private static void startActivityByUrl(final Activity activity, final WebView webView,
	                                       final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                                       String url, AlibcTaokeParams taokeParams,
	                                       OpenType openType, boolean needLoginByUrl)
	{
		AlibcBasePage page = new AlibcPage(TextUtil.filterNull(url));
		
		showActivity(activity, webView, webViewClient, webChromeClient, page, taokeParams, 
		             openType, needLoginByUrl);
	}
	
	/**
	 * 打开商品详情,使用Native
	 * @param activity
	 * @param itemId
	 * @param url
	 * @param pid
	 * @param taoUnion 是否要开启新联盟
	 */
	public static void startActivityByUrlNative(final Activity activity, String itemId, String url, String pid
	                                            , boolean taoUnion)
	{
		AlibcBasePage page = null;
		if (TextUtil.isEmptyTrim(itemId) || NumberUtil.parseLong(itemId, 0)==0)
		{
			page = new AlibcPage(url);
		}
		else
		{
			page = new AlibcDetailPage(TextUtil.filterNull(itemId));
		}
		showActivity(activity, null, null, 
		             null, page, newTaokeParams(pid, taoUnion), OpenType.Native, true);
	}
	
	/**
	 * 打开商品详情,使用Native
	 * @param activity
	 * @param itemId
	 * @param url
	 * @param pid
	 * @param taoUnion 是否要开启新联盟
	 */
	public static void startActivityByUrlOrItemId(final Activity activity, String itemId, String url, String pid
	                                            , boolean taoUnion)
	{
		AlibcBasePage page = null;
		// The precedence is reversed here: a non-blank URL is used first, and the item id only
		// when the URL is blank.
		if (!TextUtil.isEmptyTrim(url))
		{
			page = new AlibcPage(url);
		}
		else
		{
			page = new AlibcDetailPage(TextUtil.filterNull(itemId));
		}
		showActivity(activity, null, null,
		             null, page, newTaokeParams(pid, taoUnion), OpenType.Native, true);
	}
	
	/**
	 * 打开商品详情,使用H5
	 * @param activity
	 * @param url 商品链接
	 * @param taokeParams 联盟参数
	 */
	public static void startActivityByItemIdH5(final Activity activity, final WebView webView,
	                                           final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                                           String itemId, String url, AlibcTaokeParams taokeParams)
	{
		startActivityByItemId(activity, webView, webViewClient, webChromeClient, itemId, url, taokeParams,
		                      OpenType.H5);
	}
	
	/**
	 * Uses the same item-id-or-URL choice as the native openers, but the WebView, clients and open
	 * type come from the caller.
	 */
	private static void startActivityByItemId(final Activity activity, final WebView webView,
	                                          final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                                          String itemId, String url, AlibcTaokeParams taokeParams,
	                                          OpenType openType)
	{
		AlibcBasePage page = null;
		if (TextUtil.isEmptyTrim(itemId) || NumberUtil.parseLong(itemId, 0)==0)
		{
			page = new AlibcPage(url);
		}
		else
		{
			page = new AlibcDetailPage(TextUtil.filterNull(itemId));
		}
		
		showActivity(activity, webView, webViewClient, webChromeClient, page, taokeParams, 
		             openType, true);
	}
	
	
	/**
	 * 加载url
	 * @param activity
	 * @param webView
	 * @param page
	 * @param openType
	 * @param params 联盟相关参数
	 * @param needLoginByUrl 是否针对当前参数有需要登陆
	 * @return
	 */
	private static boolean showUrl(Activity activity, final WebView webView, 
	                               final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                               AlibcBasePage page, OpenType openType, AlibcTaokeParams params,
	                               boolean needLoginByUrl)
	{
		// Null parameters become the default app parameters before the inner overload, which also
		// requires a non-null activity, WebView, page and open type.
		if (params == null)
		{
			params = newAppTaokeParams();
		}
		return showUrl(activity, webView, webViewClient, 
		               webChromeClient, params, page, openType, needLoginByUrl);
	}
	
	/**
	 * 加载url
	 * @param activity
	 * @param webView
	 * @param page
	 * @param openType
	 * @param alibcTaokeParams 联盟相关参数
	 * @param needLoginByUrl 是否针对当前参数有需要登陆
	 * @return
	 */
	private static boolean showUrl(Activity activity, WebView webView, WebViewClient webViewClient,
	                               WebChromeClient webChromeClient,
	                               AlibcTaokeParams alibcTaokeParams, AlibcBasePage page,
	                               OpenType openType, boolean needLoginByUrl)
	{
		boolean result = false;
		// H5 needs a WebView; if any of the four is null, the SDK is not called and false is
		// returned.
		if (activity != null && webView != null && page != null && openType != null)
		{
			result = openAlibcTradePage(activity, webView, webViewClient, webChromeClient, alibcTaokeParams, page,
			                            openType, needLoginByUrl);
		}
		return result;
	}
	
	private static void showActivity(Activity activity, WebView webView,
	                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
	                                 AlibcBasePage page, AlibcTaokeParams alibcTaokeParams, 
	                                 OpenType openType, boolean needLoginByUrl)
	{
		// Unlike showUrl, a null WebView is accepted here, so native pages open without one; the
		// outcome of the attempt is dropped.
		if (activity != null && page != null && openType != null)
		{
			openAlibcTradePage(activity, webView, webViewClient, webChromeClient, alibcTaokeParams, page,
			                   openType, needLoginByUrl);
		}
	}
		
	private static boolean openAlibcTradePage(Activity activity, final WebView webView,
	                                          final WebViewClient webViewClient, final WebChromeClient webChromeClient,
	                                          AlibcTaokeParams alibcTaokeParams, AlibcBasePage page,
	                                          OpenType openType, boolean needLoginByUrl)
	{
		// Any exception from the SDK call becomes false, so callers see a failed load instead of a
		// crash.
		boolean isOk = false;
		try
		{
			alibcTradeShow(openType, activity, webView, webViewClient, webChromeClient, page, 
			               alibcTaokeParams == null ? newAppTaokeParams() : alibcTaokeParams);
			isOk = true;
		}
		catch (Exception e)
		{
			// 可能存在参数非法的情况
		}
		return isOk;
	}
	
	private static void alibcTradeShow(OpenType openType, final Activity activity,
	                                        final WebView webView, final WebViewClient webViewClient,
	                                        final WebChromeClient webChromeClient,
	                                 AlibcBasePage page, AlibcTaokeParams taoke)
	{
		// 简单打开页面无需特殊处理
		AlibcShowParams showParams = new AlibcShowParams(openType, false);
		// Success and failure are both ignored, so the boolean the callers report only says that
		// AlibcTrade.show did not throw.
		AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback()
		{

			
			@Override
			public void onFailure(int errCode, String errMsg)
			{
				// 错误回调
			}

			@Override
			public void onTradeSuccess(AlibcTradeResult result)
			{
			}
		};
		
		Map<String, String> exParams = new HashMap<String, String>(); // 注意：参数类型只能为String-String
		// The checks above guarantee the activity and page; the WebView and its clients may be
		// null on the native path.
		AlibcTrade.show(activity, webView, webViewClient, webChromeClient, page, showParams, taoke, exParams, alibcTradeCallback);
	}
	
	private static void onTradeSuccessStartOrderAct(Context activity, AlibcTradeResult result)
	{
		if(result != null && result.resultType != null && result.resultType == AlibcResultType.TYPEPAY
				&& result.payResult != null && !CollectionUtil.isEmpty(result.payResult.paySuccessOrders))
		{
		}
	}
  	
	
	private static AlibcTaokeParams newTaokeParams(String pid)
	{
		// Plain parameters: the pid only, with the CpConfig.aliPid fallback for a blank pid.
		return newTaokeParams(pid, false);
	}
		
	private static AlibcTaokeParams newTaokeParams(String pid, boolean isapp)
	{
		// A blank pid falls back to the configured default before anything else reads it.
		if (TextUtil.isEmptyTrim(pid))
		{
			pid = CpConfig.aliPid;
		}
		AlibcTaokeParams taokeParams = new AlibcTaokeParams();
		taokeParams.setPid(pid);
		if(isapp)
		{
			// The adzone id is the text after the last underscore, so a pid of "mm_1_2_3" gives
			// "3". A pid with no underscore is used whole, since lastIndexOf returns -1.
			taokeParams.setAdzoneid(pid.substring(pid.lastIndexOf("_")+1, pid.length()));
			Map<String,String> exParams = new HashMap<String, String>();
			// The taoke app key is carried in extraParams, not as a field of its own.
			exParams.put("taokeAppkey", CpConfig.taokeKey);
			taokeParams.extraParams = exParams;
		}

		return taokeParams;
	}
	
	private static AlibcTaokeParams newAppTaokeParams()
	{
		// Default parameters used whenever a caller supplies none: the configured pid, with no
		// adzone id or app key.
		return newTaokeParams(CpConfig.aliPid);
	}
	
	public static boolean isAliLoginUrl(String url)
	{
		boolean result = false;
		if(!TextUtil.isEmptyTrim(url))
		{
			try
			{
				// The SDK's login service decides first, and a null service counts as not a login
				// URL.
				LoginService loginService = MemberSDK.getService(LoginService.class);
				result = loginService != null && loginService.isLoginUrl(url);
			}
			finally
			{
				// The prefix check runs in finally, so it also applies when the SDK says no. An
				// exception from getService still propagates after it, and a blank URL returns
				// false.
				result = result || url.startsWith("https://login.m.taobao.com/login");
			}
		}
		return result;
	}
	
}
