// Stand-in for the Baichuan SDK class AlibcTradeCallback (the trade service is not available here).
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onFailure(int code, String msg);

    void onTradeSuccess(AlibcTradeResult result);
}
