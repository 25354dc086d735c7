// Stand-in for the Baichuan SDK class LoginService (the sign-in service is not available here).
package com.ali.auth.third.login;

public interface LoginService {
    boolean isLoginUrl(String url);
}
