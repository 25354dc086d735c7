// Stand-in for the Baichuan SDK class OpenType (the trade service is not available here).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5, Native
}
