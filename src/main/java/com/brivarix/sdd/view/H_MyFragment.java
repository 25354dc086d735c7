/*
 * Account tab: shows the logged-in user's nick and rounded avatar, the app version and the cache
 * folder size, plus rows for favourites, orders, clearing the cache and checking for updates.
 * Background work on MThreadManager workers (cache size, cache deletion, avatar download) posts
 * its results to mHandler, which updates the views. Favourites and orders go through goToAli, so
 * they need a session. Tapping the name or avatar either reloads from the session or starts login,
 * and onLoginSucc passes the new session to setTB.
 */
package com.brivarix.sdd.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.mars.util.MBitmapCacheManager;
import com.mars.util.MBitmapUtil;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.brivarix.sdd.R;
import com.brivarix.sdd.ali.AliAccountUtil;
import com.brivarix.sdd.bean.S_Version;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.DialogUtil;
import com.brivarix.sdd.util.FileSizeUtil;
import com.brivarix.sdd.util.SddDataNetUtil;
import com.brivarix.sdd.util.Util;

import java.io.File;
import java.util.ArrayList;

public class H_MyFragment extends BaseFragment implements View.OnClickListener
{
    private View mView;
    private ImageView img_icon;
    private TextView tv_name;

    private RelativeLayout lay_collect, lay_about, lay_order, lay_check, lay_clear;

    private TextView tv_size;
    /**
     * Set by showNewIcon and read when the view is built, so an update found before onCreateView
     * still shows its icon.
     */
    public boolean hasNew = false;
    private ImageView img_new;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (mView != null)
        {
            // On reuse the kept view is removed from the given container and returned; the
            // lookups, listeners and start run only on first creation.
            container.removeView(mView);
        } else
        {
            mView = inflater.inflate(R.layout.h_my, null);
            img_icon = (ImageView) mView.findViewById(R.id.h_my_img_title_icon);
            tv_name = (TextView) mView.findViewById(R.id.h_my_tv_name);
            img_icon.setOnClickListener(this);
            tv_name.setOnClickListener(this);

            lay_about = (RelativeLayout) mView.findViewById(R.id.h_my_rl_about);

            lay_order = (RelativeLayout) mView.findViewById(R.id.h_my_rl_order);
            lay_collect = (RelativeLayout) mView.findViewById(R.id.h_my_rl_collect);
            lay_check = (RelativeLayout) mView.findViewById(R.id.h_my_rl_check);
            img_new = (ImageView) mView.findViewById(R.id.h_my_img_check_new);
            tv_size = (TextView) mView.findViewById(R.id.h_my_tv_clear);
            lay_clear = (RelativeLayout) mView.findViewById(R.id.h_my_rl_clear);
            lay_collect.setOnClickListener(this);
            lay_about.setOnClickListener(this);
            lay_order.setOnClickListener(this);
            lay_clear.setOnClickListener(this);
            lay_check.setOnClickListener(this);
            TextView tv = (TextView) mView.findViewById(R.id.h_my_tv_version);
            tv.setText("V" + MUtil.getVersionName(getContext()));
            if (hasNew)
            {
                img_new.setVisibility(View.VISIBLE);
            }
            start();
        }
        return mView;
    }


    /**
     * Can be called before the view exists: the flag is kept, and onCreateView shows the icon
     * later.
     */
    public void showNewIcon()
    {
        hasNew = true;
        if (img_new != null)
        {
            img_new.setVisibility(View.VISIBLE);
        }
    }

    private void start()
    {
        // A name and avatar appear only when a session already exists; the cache size is computed
        // in either case.
        boolean reuslt = AliAccountUtil.isLogin(getContext());
        if (reuslt)
        {
            Session info = AlibcLogin.getInstance().getSession();
            setTB(info);
        }
        MThreadManager.getInstant().run(new Runnable()
        {
            @Override
            public void run()
            {
                double size = FileSizeUtil.getFileOrFilesSize(MUtil.getCacheFolder(getContext()), 3);
                // The size is sent boxed as a Double under -100, which the handler unboxes.
                mHandler.obtainMessage(-100, size).sendToTarget();
            }
        });
    }

    /**
     * A null session leaves the name and avatar untouched. The nick is set at once; the avatar is
     * downloaded on a worker and delivered as message HANDLER_1.
     */
    private void setTB(Session session)
    {
        if (session == null)
        {
            return;
        }
        tv_name.setText(session.nick);
        MThreadManager.getInstant().run(new Runnable()
        {
            @Override
            public void run()
            {
                MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
                Bitmap icon = manager.downLoadBitmapNoThread(session.avatarUrl, -1, -1);
                mHandler.obtainMessage(Contacts.HANDLER_1, icon).sendToTarget();
            }
        });
    }

    // -100 carries the cache size, any other message the user avatar
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == -100)
            {
                // A positive size shows as, for example, 12.5 → "12.5M"; zero or negative,
                // including the -1 sent after clearing, blanks the label.
                double val = (double) msg.obj;
                if (val > 0)
                {
                    tv_size.setText(val + "M");
                } else
                {
                    tv_size.setText("");
                }
            } else
            {
                // Any message other than -100 is taken to be the avatar bitmap, which is drawn
                // with a corner radius of 300.
                Bitmap icon = (Bitmap) msg.obj;
                img_icon.setImageBitmap(MBitmapUtil.getIntant().getRoundedCornerBitmap(icon, 300f));
            }
        }
    };

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.h_my_tv_name:
            case R.id.h_my_img_title_icon:
                // The name and the avatar share one path: reload the display from the current
                // session, or start login when there is none.
                boolean reuslt = AliAccountUtil.isLogin(getContext());
                if (reuslt)
                {
                    Session info = AlibcLogin.getInstance().getSession();
                    setTB(info);
                } else
                {
                    login();
                }
                break;
            case R.id.h_my_rl_collect:
                goToAli("我的收藏", "https://h5.m.taobao.com/fav/index.htm");
                break;
            case R.id.h_my_rl_order:
                goToAli("我的订单", "https://h5.m.taobao.com/mlapp/olist.html");
                break;

            case R.id.h_my_rl_clear:
                MThreadManager.getInstant().run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Exceptions while deleting are swallowed, and -1 is posted whatever
                            // the outcome, so the size label is cleared either way.
                            String path = MUtil.getCacheFolder(getContext());
                            Util.deleteDirWihtFile(new File(path));
                        } catch (Exception e)
                        {

                        }
                        double val = -1;
                        mHandler.obtainMessage(-100, val).sendToTarget();
                    }
                });
                break;
            case R.id.h_my_rl_check:
                // The current version code is sent as a string. A null response or an empty list
                // means the app is up to date; otherwise the first entry is shown in the update
                // dialog.
                SddDataNetUtil.getI().reqUpdate(MUtil.getVersionCode(getContext()) + "", S_Version.class, new MObjectNetWorkUtil.OnDataLoadEndListener()
                {
                    @Override
                    public void onEnd(Object o)
                    {
                        if (o == null)
                        {
                            Toast.makeText(getContext(), "已是最新版", Toast.LENGTH_SHORT).show();
                        } else
                        {
                            ArrayList<S_Version> versions = (ArrayList<S_Version>) o;
                            if (versions.size() == 0)
                            {
                                Toast.makeText(getContext(), "已是最新版", Toast.LENGTH_SHORT).show();
                            } else
                            {
                                // Sets hasNew as well, so the marker is shown again when the kept
                                // view is returned.
                                showNewIcon();
                                S_Version version = versions.get(0);
                                DialogUtil.getI(getContext()).showUpdate(version);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onLoginSucc(Session info)
    {
        setTB(info);
    }
}
