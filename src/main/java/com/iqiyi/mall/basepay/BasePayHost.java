/*
 * Answers the pay SDK's questions about the app and the signed-in user by implementing AppProxy.
 * User state (login flag, nickname, auth cookie, uid) is read from the UserInfoGetter singleton on
 * every call. Device identifiers come from PrivacyApi, DeviceUtil and FingerPrintUtil, and most
 * other answers are fixed values. The client version comes from PayModule.versionName, so it stays
 * empty until PayModule.init has finished.
 */
package com.iqiyi.mall.basepay;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.api.interfaces.AppProxy;
import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FingerPrintUtil;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.velreren.baselib.privacy.PrivacyApi;

import java.util.HashMap;

/**
 * 通过此类告诉收银台sdk用户相关信息
 */
class BasePayHost implements AppProxy {

    @Override
    public boolean isLogin() {
        // The singleton is looked up on each call rather than kept in a field, so the SDK gets
        // whatever login state it holds at that moment.
        UserInfoGetter userInfoGetter = UserInfoGetter.getInstance();
        return userInfoGetter.hasLogin();
    }

    @Override
    public String getUserName() {
        UserInfoGetter userInfoGetter = UserInfoGetter.getInstance();
        return userInfoGetter.getNickName();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getQyIds() {
        // The application instance serves as the Context, so no Activity is needed here. This
        // value goes through PrivacyApi, while getDeviceId below uses DeviceUtil instead.
        Context appContext = FFBaseApplication.getInstance();
        return PrivacyApi.getDeviceId(appContext);
    }

    @Override
    public String getUserAuthCookie() {
        UserInfoGetter userInfoGetter = UserInfoGetter.getInstance();
        return userInfoGetter.getUserAuthCookie();
    }

    @Override
    public boolean isLiteMode() {
        return false;
    }

    @Override
    public String getBusinessCode() {
        //收银台已分配业务唯一code
        return "346";
    }

    @Override
    public String getPayCode() {
        //收银台已分配支付唯一code
        return "02023731010000000000";
    }

    @Override
    public String getUserId() {
        UserInfoGetter userInfoGetter = UserInfoGetter.getInstance();
        return userInfoGetter.getUID();
    }

    @Override
    public String getPlatform() {
        return "android-fanfan";
    }

    @Override
    public String getClientCode() {
        return "ClientCode";
    }

    @Override
    public String getClientVersion() {

        // This static field is set at the end of PayModule.init, so any call before then returns
        // its initial empty string.
        return PayModule.versionName;
    }

    @Override
    public boolean useOpenApi() {
        return false;
    }

    @Override
    public String getExtraInfo() {
        // Null here means no extra info is passed to the SDK.
        return null;
    }

    @Override
    public String getVipCardId() {
        // The card id is read statically from the passport account info, not from UserInfoGetter
        // like the other user fields.
        return PassportAccountInfo.getCardId();
    }

    @Override
    public String getFingerprint() {
        return FingerPrintUtil.getfp();
    }

    @Override
    public String getWechatAppId() {
        //获取微信支付appId
        return "YOUR_WECHAT_APP_ID";
    }

    @Override
    public boolean isWechatBound(Context context) {
        // Reports the WeChat account as not bound, whatever context is passed.
        return false;
    }

    @Override
    public void handleEvent(Context context, String type, String data) {

    }

    @Override
    public void openWebPage(Context context, PayConfig payConfig) {
        // Only the config's source is handed to the H5 router, and a null payConfig would throw
        // NullPointerException here.
        ActivityRouter.launchH5Activity(context, payConfig.getSource());
    }

    @Override
    public void sendPingback(HashMap<String, Object> hashMap) {

    }

    /**
     * This id comes from a different helper than getQyIds, which uses PrivacyApi.
     */
    @Override
    public String getDeviceId() {
        return DeviceUtil.getDeviceID();
    }

    @Override
    public void toLogin(Activity activity) {

    }

}
