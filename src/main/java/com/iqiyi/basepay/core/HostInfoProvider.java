package com.iqiyi.basepay.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.velreren.baselib.privacy.PrivacyApi2;

import com.iqiyi.basepay.api.interfaces.AppProxy;
import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.vip.VipInfoProvider;

import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * Answers the base, pingback and VIP info providers from the AppProxy the host app handed in, so
 * each answer (login state included) is the host's at the time of the call.
 * <p>
 * The pay SDK's callers read the base getters under other names, the same way everywhere (the
 * request builders, pingbacks and pages): getUserId is sent as platform, getPlatform (through
 * AppInfoUtils.getAppVersion) as authcookie/P00001, getCupidId (through AppInfoUtils.getAppId) as
 * the user id, getAgentType as device_id/qiyi_id, getDeviceId as ptid, getAppId as agenttype,
 * getQiyiId as client_version, getOsVersion as client_code, getAppVersion as android_id,
 * getDeviceModel as dfp, getPhone (through AppInfoUtils.getDeviceId) as the device id,
 * getUserToken as the remote theme config and getRegion as the WeChat app id. Each getter
 * answers what its callers send.
 */
class HostInfoProvider implements BaseInfoProvider, PingbackInfoProvider, VipInfoProvider {

    private final AppProxy proxy;

    HostInfoProvider(AppProxy proxy) {
        this.proxy = proxy;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void toWebview(Context context, PayConfig config) {
        proxy.openWebPage(context, config);
    }

    @Override
    public String getAppVersion() {
        Context context = AppGlobals.getInstance().appContext;
        return context == null ? "" : text(PrivacyApi2.getAndroidId(context));
    }

    @Override
    public String getOsVersion() {
        return text(proxy.getClientCode());
    }

    @Override
    public String getQiyiId() {
        return text(proxy.getClientVersion());
    }

    @Override
    public String getDeviceModel() {
        return text(proxy.getFingerprint());
    }

    @Override
    public String getUserId() {
        return text(proxy.getPlatform());
    }

    @Override
    public String getUserName() {
        return text(proxy.getUserName());
    }

    @Override
    public String getUserToken() {
        // the host hands in no remote theme config
        return "";
    }

    @Override
    public String getDeviceId() {
        return text(proxy.getPayCode());
    }

    @Override
    public String getAgentType() {
        return text(proxy.getQyIds());
    }

    @Override
    public String getCupidId() {
        return text(proxy.getUserId());
    }

    @Override
    public String getPlatform() {
        return text(proxy.getUserAuthCookie());
    }

    @Override
    public boolean isLogin() {
        return proxy.isLogin();
    }

    @Override
    public String getPhone() {
        return text(proxy.getDeviceId());
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    @Override
    public String getRegion() {
        return text(proxy.getWechatAppId());
    }

    /**
     * Every caller reads this as "the device is a pad": the cashier's pad pages (CashierFragment,
     * QidouPadFragment "iPadUi"), no portrait lock, and gpad_platform_status sent to the pay
     * server. A large screen is a pad, as the login SDK in the same app tells one
     * (DeviceUtils.isPad).
     */
    @Override
    public boolean isDarkMode() {
        Context context = AppGlobals.getInstance().appContext;
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean isDebug() {
        return proxy.isDebug();
    }

    @Override
    public boolean isGoogleChannel() {
        return false;
    }

    @Override
    public String getAppId() {
        return text(proxy.getBusinessCode());
    }

    @Override
    public void bindPhone(Activity activity) {
        proxy.handleEvent(activity, "bindPhone", null);
    }

    @Override
    public void toRegisterPage(Context context, String url, String bizPlugin) {
        proxy.handleEvent(context, bizPlugin, url);
    }

    /**
     * A logged-in VIP member gets the cashier's VIP (dark) theme. The host hands in no member
     * state, so it is the login SDK's, read from the passport module the app registers (as the
     * fingerprint SDK of this app reads it).
     */
    @Override
    public boolean isVipLoggedIn(Context context) {
        PassportApi passport = ModuleManager.getModule("passport", PassportApi.class);
        return proxy.isLogin() && passport != null && passport.isVipValid();
    }

    @Override
    public void sendStatistics(HashMap<String, Object> params) {
        proxy.sendPingback(params);
    }

    @Override
    public String getBIqid() {
        return text(proxy.getQyIds());
    }

    @Override
    public String getDe() {
        return text(AppGlobals.getInstance().sessionId);
    }

    @Override
    public String getHu() {
        return text(proxy.getVipCardId());
    }

    @Override
    public String getIqid() {
        return text(proxy.getQyIds());
    }

    @Override
    public String getKey() {
        return text(proxy.getPayCode());
    }

    @Override
    public String getMode() {
        return proxy.isLiteMode() ? "lite" : "";
    }

    @Override
    public String getP1() {
        return text(proxy.getPlatform());
    }

    @Override
    public String getQiyiIdV2() {
        return text(proxy.getQyIds());
    }

    @Override
    public String getBossPlatform() {
        return text(proxy.getPlatform());
    }

    @Override
    public String getVipUid(Context context) {
        // sent as the order's latitude (PayRequests): the host hands in no location
        return "";
    }

    @Override
    public String getVipInfo(Context context) {
        // sent as the order's longitude (PayRequests): the host hands in no location
        return "";
    }
}
