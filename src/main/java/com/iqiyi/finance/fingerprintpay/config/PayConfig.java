package com.iqiyi.finance.fingerprintpay.config;

import android.content.Context;

import java.util.Map;

/**
 * Supplied by the host app through FingerprintPayManager.init. ConfigHelper reads every value from
 * it, and reportError may get a null context.
 */
public interface PayConfig {

    public String getAuthToken();

    public String getUserId();

    public String getUid();

    public String getDeviceId();

    public String getAppKey();

    /**
     * 对 params 和 md5Key 做签名
     *
     * @return String sign
     */
    public String signParams(Map<String, String> params, String Md5Key);

    /**
     * getting an error which maybe need a tips to user
     *
     * @param context context
     * @param msg     msg
     */
    public void reportError(Context context, String msg);

    /**
     * @return current App's version name
     */
    public String getVersion();

    /**
     * @return sdk channelName
     */
    public String getSdkName();


    public String getAppId();
}
