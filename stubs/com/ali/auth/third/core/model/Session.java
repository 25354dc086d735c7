// Stand-in for the Baichuan SDK class Session (the sign-in service is not available here).
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
}
