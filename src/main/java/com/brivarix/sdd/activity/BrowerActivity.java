/*
 * Shows one web page in an SddWebView, using the TITLE, URL, ITEMID and SRC intent extras. A
 * loading animation covers the view until the page finishes or progress reaches 100, and then the
 * page is revealed. When SRC is false, loading goes first through AlibcTradeUtil with the item id
 * and URL, and falls back to a plain loadUrl if that returns false. Back steps through web history
 * before it closes the screen.
 */
package com.brivarix.sdd.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mars.util.MBaseActivity;
import com.brivarix.sdd.R;
import com.brivarix.sdd.ali.AlibcTradeUtil;
import com.brivarix.sdd.ali.CpConfig;
import com.brivarix.sdd.view.SddWebView;

import qiu.niorgai.StatusBarCompat;

public class BrowerActivity extends MBaseActivity implements View.OnClickListener {

	@Iview(R.id.brower_img_back)
	ImageView img_back;

	@Iview(R.id.layout_loading_img_loading)
	ImageView img_loading;

	@Iview(R.id.brower_tv_title)
	TextView tv_title;

	@Iview(R.id.brower_web_content)
	SddWebView webView;

	@Iview(R.id.brower_ll_loading)
	LinearLayout lay_loading;

	/**
	 * Kept in fields so the same handlers can be passed to AlibcTradeUtil, which then drives the
	 * same loading overlay and title.
	 */
	WebViewClient client;
	WebChromeClient chClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brower);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.statuColor));

		String title = getIntent().getStringExtra("TITLE");
		String url = getIntent().getStringExtra("URL");
		String itemId = getIntent().getStringExtra("ITEMID");
		boolean useSrcWeb = getIntent().getBooleanExtra("SRC", false);

		tv_title.setText(title);

		// The loading image's drawable must be an AnimationDrawable or this cast fails. The
		// callbacks below capture it to stop it.
		AnimationDrawable drawable = (AnimationDrawable) img_loading.getDrawable();
		drawable.start();

		img_back.setOnClickListener(this);

		WebSettings settings = webView.getSettings();
		// A cached copy is used whenever one exists, even an old one, and the network only when
		// there is none.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存模式

		settings.setJavaScriptEnabled(true);// 打开JAVASCRIPT效果
		webView.setWebViewClient(client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				lay_loading.setVisibility(View.GONE);
				drawable.stop();
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(chClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles and titles that look like a URL are ignored, so the TITLE extra
				// stays in place.
				if (title != null && !title.equals("") && !title.startsWith("http")) {
					tv_title.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 这个新进度是WebView加载网页的进度,0~100
				super.onProgressChanged(view, newProgress);
				// This duplicates the work of onPageFinished, so whichever of the two fires first
				// reveals the page.
				if (newProgress == 100) {
					drawable.stop();
					lay_loading.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

			}

		});
		if (useSrcWeb) {
			webView.loadUrl(url);
			// 使用webview加载网页
		} else {
			// A missing ITEMID is passed as an empty string. If this call reports failure, the URL
			// is loaded directly.
			boolean success = AlibcTradeUtil.loadProductByItemIdOrUrlH5(this, itemId == null ? "" : itemId, url,
					webView, client, chClient, CpConfig.aliPid, true);
			if (!success) {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view with this listener, so tapping it acts like the back
		// key.
		onBackPressed();
	}

}
