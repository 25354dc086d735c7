// Stand-in for the Baichuan SDK class AlibcLoginCallback (the sign-in service is not available here).
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code);

    void onFailure(int code, String msg);
}
