/*
 * Lists what the pay SDK asks of its host app: login state and user identity, client, platform and
 * pay codes, debug and lite-mode flags, and actions the host carries out, such as opening a web
 * page, sending a pingback, handling an event or starting login. AppGlobals.init wraps a given
 * proxy in a HostInfoProvider.
 */
package com.iqiyi.basepay.api.interfaces;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.basepay.config.PayConfig;

import java.util.HashMap;

/**
 * What the host app tells the pay SDK about itself and its user; handed in through PaySdkConfig.
 */
public interface AppProxy {

    boolean isLogin();

    String getUserName();

    boolean isDebug();

    String getQyIds();

    String getUserAuthCookie();

    boolean isLiteMode();

    String getBusinessCode();

    String getPayCode();

    String getUserId();

    String getPlatform();

    String getClientCode();

    String getClientVersion();

    boolean useOpenApi();

    String getExtraInfo();

    String getVipCardId();

    String getFingerprint();

    String getWechatAppId();

    boolean isWechatBound(Context context);

    void handleEvent(Context context, String type, String data);

    void openWebPage(Context context, PayConfig payConfig);

    void sendPingback(HashMap<String, Object> hashMap);

    String getDeviceId();

    void toLogin(Activity activity);
}
