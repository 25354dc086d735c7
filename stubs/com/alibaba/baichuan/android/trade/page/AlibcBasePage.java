// Stand-in for the Baichuan SDK class AlibcBasePage (the trade service is not available here).
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    private final String url;

    protected AlibcBasePage(String url) {
        this.url = url;
    }

    /** The URL this page opens. */
    public String getUrl() {
        return url;
    }
}
