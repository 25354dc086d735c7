// Stand-in for the Baichuan SDK class AlibcPage (the trade service is not available here).
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {
    public AlibcPage(String url) {
        super(url);
    }
}
