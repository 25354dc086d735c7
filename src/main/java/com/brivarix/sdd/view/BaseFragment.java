/*
 * Base fragment that puts account-bound web pages behind the login SDK. goToAli opens the in-app
 * browser with a title and URL when a session exists; otherwise it starts login instead. A
 * successful login passes the current session to onLoginSucc, which subclasses override, and a
 * failed login shows a short toast.
 */
package com.brivarix.sdd.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.ali.AliAccountUtil;

public class BaseFragment extends Fragment
{

    public void goToAli(String title, String url)
    {
        boolean reuslt = AliAccountUtil.isLogin(getContext());
        // When there is no session the title and url are dropped, so after login the user must tap
        // again to open the page.
        if (!reuslt)
        {
            login();
        } else
        {
            Intent intent = new Intent(getContext(), BrowerActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
    }

    public void login()
    {
        AliAccountUtil.showLogin(new AlibcLoginCallback()
        {
            @Override
            public void onSuccess(int resultCode)
            {
                Session info = AlibcLogin.getInstance().getSession();
                onLoginSucc(info);
            }

            @Override
            public void onFailure(int code, String msg)
            {
                Toast.makeText(getContext(), "授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onLoginSucc(Session info)
    {

    }
}
