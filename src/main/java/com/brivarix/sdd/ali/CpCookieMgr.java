/*
 * Reads WebView cookies for a URL and enables third-party cookies on a WebView, through Android's
 * CookieManager. getCookieByUrl is static and needs no instance. setAcceptThirdPartyCookies goes
 * through a lazily created singleton; releaseInstance drops it, and the next getInstance builds a
 * new one.
 */
package com.brivarix.sdd.ali;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class CpCookieMgr
{
	private static CpCookieMgr mSingleton;
	private final String COOKIE_KEY_CLIENT_ID     = "client_id";
	private final String COOKIE_KEY_APP_SECRET    = "app_secret";
	private final String COOKIE_KEY_PKG           = "ua";
	private final String COOKIE_KEY_APP_VERSION   = "app_v";
	private final String COOKIE_KEY_OS_VERSON     = "os_v";
	private final String COOKIE_KEY_SOURCE        = "source";
	private final String COOKIE_KEY_DEVICE_INFO   = "device_info";
	private final String COOKIE_KEY_DEVICE_ID     = "track_device_id";


	private final String COOKIE_KEY_USER_ID       = "user_id";
	private final String COOKIE_KEY_USER_TOKEN    = "oauth_token";
	private final String COOKIE_KEY_USER_GENDER   = "gender";

	private boolean mSyncedAppInfo;
	private boolean mSyncedAccountInfo;

	private final String PLATFORM = "android";

	private CpCookieMgr(){};
	
	/**
	 * 获取CpCookieMgr实例 对象
	 *
	 * @return 实例
	 */
	public static CpCookieMgr getInstance()
	{
		if(mSingleton == null)
		{
			mSingleton = new CpCookieMgr();
		}
		return mSingleton;
	}
	
	/**
	 * 释放实例
	 */
	public static void releaseInstance()
	{
		if(mSingleton != null)
		{
			mSingleton = null;
		}
	}
	
	/**
	 * TargetApi only quiets lint. The runtime check below keeps the API 21 call off older devices,
	 * and any exception is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setAcceptThirdPartyCookies(WebView mWebView)
	{
		try
		{
			if(CompatUtil.isGreatThanOrEqualToLollipop())
			{
				CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
			}
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * 根据url获取cookie值
	 * @param url 
	 * @return
	 */
	public static String getCookieByUrl(Context context, String url){
	    String result = "";
	    try
	    {
	        // On older Android versions a CookieSyncManager must be created before CookieManager
	        // is used.
	        if(CompatUtil.isLessThanLollipop()){
	            CookieSyncManager.createInstance(context);
	        }
	        CookieManager cookieManager = CookieManager.getInstance();
            // getCookie returns null when the URL has no cookies, so callers must handle null as
            // well as the empty default kept after a Throwable.
            result = cookieManager.getCookie(url);
	    }catch(Throwable e){
	    }
	    return result;
	}
	
}
