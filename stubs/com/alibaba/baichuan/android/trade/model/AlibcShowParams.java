// Stand-in for the Baichuan SDK class AlibcShowParams (the trade service is not available here).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private final OpenType openType;

    /** The boolean argument is accepted and ignored here. */
    public AlibcShowParams(OpenType openType, boolean flag) {
        this.openType = openType;
    }

    public OpenType getOpenType() {
        return openType;
    }
}
