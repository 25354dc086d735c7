// Stand-in for the Baichuan SDK class AlibcResultType (the trade service is not available here).
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPEPAY
}
