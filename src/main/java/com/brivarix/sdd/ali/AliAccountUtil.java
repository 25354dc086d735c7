/*
 * Wraps the Alibc login SDK for sign-in, sign-out and reading account details. Login state and the
 * nickname come from the SDK session first. When the session gives nothing, they are read from the
 * WebView cookies for .taobao.com through CpCookieMgr. The uid comes only from cookies and the
 * avatar only from the session. Each reader swallows any Throwable and keeps its initial false or
 * empty-string result.
 */
package com.brivarix.sdd.ali;

import android.content.Context;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliAccountUtil
{

	/**
	 * 登陆阿里百川
	 * @param callback
	 * @return true 发异步登陆请求 false 已经登陆直接返回
	 */
	public static boolean showLogin(final AlibcLoginCallback callback)
	{
		boolean isDoLogin = false;
		AlibcLogin alibcLogin = AlibcLogin.getInstance();
		// Only a non-null SDK that reports not logged in starts the asynchronous login and returns
		// true. A null instance also returns false.
		if(alibcLogin != null && !alibcLogin.isLogin())
		{
			isDoLogin = true;
			// The wrapper forwards both results and checks for null, so a null callback is
			// allowed.
			alibcLogin.showLogin(new AlibcLoginCallback(){
				@Override
				public void onSuccess(int code)
				{
					if(callback != null)
					{
						callback.onSuccess(code);
					}
				}
				@Override
				public void onFailure(int code, String msg)
				{
					if(callback != null)
					{
						callback.onFailure(code, msg);
					}
				}
			});
		}
		return isDoLogin;
	}
	
	/**
	 * 退出阿里百川
	 */
	public static void logout(final String taobaoUid, final AlibcLoginCallback callback)
	{
		AlibcLogin alibcLogin = AlibcLogin.getInstance();
		// With a null SDK instance nothing happens, and the callback is never called.
		if (alibcLogin != null)
		{
			alibcLogin.logout(new AlibcLoginCallback()
			{
					
					@Override
					public void onSuccess(int code)
					{
						if (callback != null)
						{
							callback.onSuccess(code);
						}
					}

					@Override
					public void onFailure(int code, String msg)
					{
						if (callback != null)
						{
							callback.onFailure(code, msg);
						}
					}
				});
		}	
	}
		
	/**
	 * session或cookie有效即视为已登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context)
	{
		boolean isCustomLogin = false;
		try
		{
			Session session = AlibcLogin.getInstance().getSession();
			// A session counts only when its openId is non-empty.
			isCustomLogin = session!=null && !TextUtil.isEmpty(session.openId);
			if(!isCustomLogin)
			{
				// session无效时检查cookie
				String cookie = CpCookieMgr.getCookieByUrl(context, ".taobao.com");
				// The cookie fallback needs both the _tb_token and skt= markers; either one alone
				// is not enough.
				isCustomLogin = !TextUtil.isEmpty(cookie) && cookie.contains("_tb_token") && cookie.contains("skt=");
			}
		}catch(Throwable e)
		{
		}
		return isCustomLogin;
	}
	
	
	/**
	 * 从cookie中获取淘宝用户UID
	 */
	public static String getUidFromCookie(Context context)
	{
		String uid = "";
		try
		{
			String cookie = CpCookieMgr.getCookieByUrl(context, ".taobao.com");
			if (!TextUtil.isEmpty(cookie))
			{
				Pattern p = Pattern.compile("munb=\\d+;");
				Matcher m = p.matcher(cookie);
				// Takes the first match whose digits pass isDecimal. For "munb=2208;" the
				// five-character prefix and the semicolon are cut, leaving "2208". Only an entry
				// followed by a semicolon matches.
				while (m.find())
				{
					String str = m.group();
					// 去掉前缀munb=和后缀;
					String candidate = str.substring(5, str.length() - 1);

					// 如果是纯数字表示是正常的uid
					if (TextUtil.isDecimal(candidate))
					{
						uid = candidate;
						break;
					}
				}
						
			}
		}
		catch (Throwable e)
		{
		}
		return uid;
	}
	
	public static String getNickName(Context context)
	{
		// The session nickname wins, and the cookie is read only when it is empty.
		String nickName = getNickNameFromSession();
		if(TextUtil.isEmpty(nickName))
		{
			nickName = getNickNameFromCoookie(context);
		}
		
		return nickName;
	}

	public static String getAvatar()
	{
		String avatarUrl = "";
		try
		{
			Session session = AlibcLogin.getInstance().getSession();
			if (session == null)
			{
				avatarUrl = "";
			}
			else
			{
				avatarUrl = session.avatarUrl;
			}
		}
		catch (Throwable e)
		{
		}
		return avatarUrl;
	}
	
		
	private static String getNickNameFromSession()
	{
		String nickname = "";
		try
		{
			Session session = AlibcLogin.getInstance().getSession();
			if(session == null)
			{
				nickname = "";
			}
			else
			{
				nickname = session.nick;
			}
		}
		catch (Throwable e)
		{
			
		}
		return nickname;
	}

	// 从cookie的_nk_字段取昵称
	private static String getNickNameFromCoookie(Context context)
	{
		String nickName = "";
		try
		{

			String cookie = CpCookieMgr.getCookieByUrl(context, ".taobao.com");
			if (!TextUtil.isEmpty(cookie))
			{
				// \S+ stops at whitespace, so in "_nk_=abc; x=1" the match ends at the semicolon
				// before the space and yields "abc". An entry with no trailing semicolon does not
				// match.
				Pattern p = Pattern.compile("_nk_=\\S+;");
				Matcher m = p.matcher(cookie);
				if (m.find())
				{
					String str = m.group();
					// 去掉前缀_nk_=和后缀;
					nickName = str.substring(5, str.length() - 1);
				}
			}
		}
		catch (Throwable e)
		{
		}
		return nickName;
	}

		
	
	
	private static String simpleTag()
	{
		return AliAccountUtil.class.getSimpleName();
	}

}
