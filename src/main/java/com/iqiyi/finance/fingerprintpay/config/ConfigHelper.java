/*
 * Holds the single PayConfig passed to setConfig in a static field and forwards each getter and
 * signParams to it. While no config is set, or after null is set, every call returns a fallback:
 * an empty string, or "1.0.0" for getVersion.
 */
package com.iqiyi.finance.fingerprintpay.config;

import java.util.Map;

public class ConfigHelper {

    private static PayConfig config;

    public static void setConfig(PayConfig fingerprintConfig) {
        config = fingerprintConfig;
    }

    public static String getAppId() {
        if (config != null) {
            return config.getAppId();
        } else {
            return "";
        }
    }

    public static String getUserId() {
        if (config != null) {
            return config.getUserId();
        } else {
            return "";
        }
    }

    public static String getUid() {
        if (config != null) {
            return config.getUid();
        } else {
            return "";
        }
    }

    public static String getAuthToken() {
        if (config != null) {
            return config.getAuthToken();
        } else {
            return "";
        }
    }


    public static String getSdkName() {
        if (config != null) {
            return config.getSdkName();
        } else {
            return "";
        }

    }


    public static String getDeviceId() {
        if (config != null) {
            return config.getDeviceId();
        } else {
            return "";
        }
    }


    /**
     * getVersion is the only getter with a non-empty default.
     */
    public static String getVersion() {
        if (config != null) {
            return config.getVersion();
        } else {
            return "1.0.0";
        }
    }


    public static String getAppKey() {
        if (config != null) {
            return config.getAppKey();
        } else {
            return "";
        }
    }


    /**
     * With no config set, an empty string comes back instead of a signature.
     */
    public static String signParams(Map<String, String> params, final String Md5Key) {
        if (config != null) {
            return config.signParams(params, Md5Key);
        } else {
            return "";
        }
    }
}
