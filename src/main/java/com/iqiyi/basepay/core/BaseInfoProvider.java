/*
 * Declares the host facts and actions that the pay SDK reads through
 * AppGlobals.getBaseInfoProvider: app, OS and device details, user identity and token, locale,
 * region and mode flags, and actions such as opening a web view, binding a phone, opening a
 * registration page and sending statistics. AppGlobals sets it from the host's AppProxy.
 */
package com.iqiyi.basepay.core;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.basepay.config.PayConfig;

import java.util.HashMap;

/**
 * The host's base information as PayBaseInfoUtils reads it from AppGlobals.
 */
public interface BaseInfoProvider {

    void toWebview(Context context, PayConfig config);

    String getAppVersion();

    String getOsVersion();

    String getQiyiId();

    String getDeviceModel();

    String getUserId();

    String getUserName();

    String getUserToken();

    String getDeviceId();

    String getAgentType();

    String getCupidId();

    String getPlatform();

    boolean isLogin();

    String getPhone();

    String getLocale();

    String getRegion();

    boolean isDarkMode();

    boolean isDebug();

    boolean isGoogleChannel();

    String getAppId();

    void bindPhone(Activity activity);

    void toRegisterPage(Context context, String url, String bizPlugin);

    boolean isVipLoggedIn(Context context);

    void sendStatistics(HashMap<String, Object> params);
}
