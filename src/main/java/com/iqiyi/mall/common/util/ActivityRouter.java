/*
 * Builds ARouter navigations from a path plus an optional string and Bundle, both stored under the
 * PARAM key. The launchActivity, H5 and Flutter entry points all end in launchActivityNOResult,
 * while launchActivityForResult repeats the same steps but navigates with a request code. For the
 * main-page path both post a close-page notification and, when AppConfig says the main page
 * already exists, post a tab-switch notification carrying the string instead of navigating.
 * Flutter pages are wrapped in a Bundle for one of two container paths, and React Native pages go
 * to their own path with separate keyed extras.
 */
package com.iqiyi.mall.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.notify.NotificationUtil;

public class ActivityRouter {
    public final static int DEFAULT_REQUEST_CODE = 200;

    /**
     * Shared extra key: the string and the Bundle are written under it in that order, so when both
     * are given the Bundle replaces the string.
     */
    public final static String PARAM = "param";

    public static void launchActivity(Context context, String path) {
        launchActivity(context, path, null, null);
    }

    public static void launchActivityForResult(Context context, String path, String productId, Bundle params, int requestCode) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (!TextUtils.isEmpty(productId)) {
            postcard.withString(PARAM, productId);
        }
        if (null != params) {
            postcard.withBundle(PARAM, params);
        }
        // The main page is never started a second time: a close-page event goes out first, then if
        // the page exists the string becomes the tab-switch payload and the built postcard is
        // dropped.
        if ("/app/ACTIVITY_MAIN".equals(path)) {
            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_CLOSE_PAGE);
            if (AppConfig.getInstance().isMainPageExist()) {
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_SWITCH_TAB, productId);
                return;
            }
        }
        // The cast means the context must be an Activity here; any other Context throws
        // ClassCastException.
        postcard.navigation((Activity) context, requestCode);
    }

    /**
     * 首页不销毁 如果首页起起来，返回首页 不跳转，发送通知，下面的标签选择到对应的商品类型
     */
    public static void launchActivityNOResult(Context context, String path, String productId, Bundle params) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (!TextUtils.isEmpty(productId)) {
            postcard.withString(PARAM, productId);
        }
        if (null != params) {
            postcard.withBundle(PARAM, params);
        }
        if ("/app/ACTIVITY_MAIN".equals(path)) {
            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_CLOSE_PAGE);
            if (AppConfig.getInstance().isMainPageExist()) {
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_SWITCH_TAB, productId);
                return;
            }
        }
        // No cast here, so unlike launchActivityForResult a plain Context is accepted.
        postcard.navigation(context);
    }

    /**
     * 启动一个全屏flutter页面
     */
    public static void launchFlutterActivity(Context context, String pageName) {
        launchFlutterActivity(context, pageName, null, false);
    }

    public static void launchH5Activity(Context context, String url) {
        // The URL travels in the productId slot, so the H5 page receives it as a string under
        // PARAM.
        launchActivity(context, "/common/ACTIVITY_H5", url, null);
    }

    /**
     * 启动一个半屏flutter页面
     */
    public static void launchHalfScreenFlutterActivity(Context context, String pageName) {
        launchFlutterActivity(context, pageName, null, true);
    }

    public static void startPayResultPage(Context context, String pids, String payResult) {
        // 如果参数为空 则不启动支付结果页
        if (!TextUtils.isEmpty(pids) && !TextUtils.isEmpty(payResult)) {
            Bundle params = new Bundle();
            params.putString("pids", pids);
            params.putString("payResult", payResult);
            startRNActivity(context, RNConfig.PayResultPage, params);
        }
    }

    public static void startRNActivity(Context context, String pageName, Bundle params) {
        // Unlike the other launchers this skips the main-page check and the PARAM key, passing the
        // page name and the params, which may be null, under their own keys.
        ARouter.getInstance().build("/iqmall/IQMALL_REACT_NATIVE_ACTIVITY")
                .withString("key_pageName", pageName)
                .withBundle("key_params", params)
                .navigation(context);
    }

    public static void launchActivity(Context context, String path, String productId) {
        launchActivity(context, path, productId, null);
    }

    public static void launchActivity(Context context, String path, Bundle params) {
        launchActivity(context, path, null, params);
    }

    public static void launchActivity(Context context, String path, String productId, Bundle params) {
        launchActivityNOResult(context, path, productId, params);
    }

    public static void launchFlutterActivity(Context context, String pageName, Bundle params) {
        launchFlutterActivity(context, pageName, params, false);
    }

    public static void launchHalfScreenFlutterActivity(Context context, String pageName, Bundle params) {
        launchFlutterActivity(context, pageName, params, true);
    }

    /**
     * 启动一个flutter页面,
     * 默认启动全屏，如果需要启动半屏，设置isHalfScreen为true
     */
    public static void launchFlutterActivity(Context context, String pageName, Bundle params, boolean isHalfScreen) {
        // Example: launchHalfScreenFlutterActivity(ctx, "cart") builds a Bundle holding pageName
        // "cart", leaves out pageParams because params is null, and routes that Bundle to the
        // half-screen path.
        Bundle contentParams = new Bundle();
        contentParams.putString("pageName", pageName);
        if (params != null) {
            contentParams.putBundle("pageParams", params);
        }
        launchActivity(context, isHalfScreen ? "/app/ACTIVITY_HALF_SCREEN_FLUTTER"
                : "/app/ACTIVITY_FLUTTER", contentParams);
    }

    public static void launchActivityForResult(Context context, String path, int requestCode) {
        launchActivityForResult(context, path, null, null, requestCode);
    }
}
