/*
 * Answers the fingerprint pay's configuration questions by handing each one to DeviceUtils or
 * SignUtils, so its answers follow whatever those hold at the time of the call; reportError both
 * logs the message and, when it can, shows it as a toast.
 */
package com.velreren.financesdk.forpay;

import android.content.Context;
import android.widget.Toast;

import com.iqiyi.finance.fingerprintpay.config.PayConfig;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;

import java.util.Map;

/**
 * The fingerprint pay's configuration, answered from the user and device the finance SDK was
 * started with.
 */
public class PayCallback implements PayConfig {

    @Override
    public String getAuthToken() {
        return DeviceUtils.getAuthCookie();
    }

    @Override
    public String getUserId() {
        return DeviceUtils.getUserId();
    }

    @Override
    public String getUid() {
        // The uid is the same user id that getUserId returns.
        return DeviceUtils.getUserId();
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.getDeviceId();
    }

    @Override
    public String getAppKey() {
        // The app key answered here is the agent type.
        return DeviceUtils.getAgentType();
    }

    @Override
    public String signParams(Map<String, String> params, String md5Key) {
        return SignUtils.signParams(params, md5Key);
    }

    @Override
    public void reportError(Context context, String msg) {
        // The log comes before the check, so even a null or empty message is logged; the toast
        // needs a context and non-empty text.
        PayLog.error("FingerprintPay", msg);
        if (context != null && msg != null && !msg.isEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getVersion() {
        return DeviceUtils.getClientVersion();
    }

    @Override
    public String getSdkName() {
        return "forpay";
    }

    @Override
    public String getAppId() {
        return DeviceUtils.getPlatform();
    }
}
