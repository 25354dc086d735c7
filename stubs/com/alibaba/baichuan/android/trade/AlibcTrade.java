// Stand-in for the Baichuan SDK class AlibcTrade (the trade service is not available here).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    /**
     * H5 with a WebView: sets the given clients and loads the page there; returns 0.
     * Anything else (Native needs the Taobao app, absent here): reports onFailure; returns -1.
     */
    public static int show(Activity activity, WebView webView, WebViewClient webViewClient,
                           WebChromeClient webChromeClient, AlibcBasePage page,
                           AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> exParams, AlibcTradeCallback callback) {
        OpenType type = showParams == null ? null : showParams.getOpenType();
        if (type == OpenType.H5 && webView != null && page != null) {
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(page.getUrl());
            return 0;
        }
        if (callback != null) {
            callback.onFailure(-1, "The Taobao app and trade service are not available here");
        }
        return -1;
    }
}
