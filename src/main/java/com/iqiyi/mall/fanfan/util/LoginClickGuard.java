/*
 * Gates click handlers behind a login check: when UserInfoGetter reports no login, the click opens
 * the login page through Navigator instead of running the handler. Callers either wrap an existing
 * listener or subclass the abstract listener.
 */
package com.iqiyi.mall.fanfan.util;

import android.view.View;

import com.iqiyi.mall.common.config.UserInfoGetter;

/**
 * 登录检查工具<br/>
 * 1. 保证View的Onclick中，用户已经登录
 */
public class LoginClickGuard {

    /**
     * 设置必须登陆才可点击的视图
     * if user is not logged in, the click opens the login page instead
     */
    public static void setLoginClickListener(final View view, final View.OnClickListener listener) {
        // A null view or listener leaves the view untouched.
        if (view == null || listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoGetter.getInstance().hasLogin()) {
                    listener.onClick(v);
                } else {
                    Navigator.openLogin(v.getContext());
                }
            }
        });
    }

    /**
     * Subclasses put their click logic in onViewClick, which runs only when the user is logged in.
     */
    public abstract static class LoginRequiredClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (UserInfoGetter.getInstance().hasLogin()) {
                onViewClick(v);
            } else {
                Navigator.openLogin(v.getContext());
            }
        }

        protected abstract void onViewClick(View v);
    }
}
