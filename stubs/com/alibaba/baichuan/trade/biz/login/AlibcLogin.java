// Stand-in for the Baichuan SDK class AlibcLogin (the sign-in service is not available here).
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private Session session;     // signed-in session, null when signed out
    private Session testSession; // set only by tests

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** For tests only: the session the next showLogin signs in with (null: sign-in fails). */
    public synchronized void setTestSession(Session s) {
        testSession = s;
    }

    public synchronized boolean isLogin() {
        return session != null;
    }

    public synchronized Session getSession() {
        return session;
    }

    public void showLogin(AlibcLoginCallback cb) {
        Session s;
        synchronized (this) {
            s = testSession;
            if (s != null) {
                session = s;
            }
        }
        if (cb == null) {
            return;
        }
        if (s != null) {
            cb.onSuccess(0);
        } else {
            cb.onFailure(-1, "No Taobao sign-in service is available here");
        }
    }

    public void logout(AlibcLoginCallback cb) {
        synchronized (this) {
            session = null;
        }
        if (cb != null) {
            cb.onSuccess(0);
        }
    }
}
