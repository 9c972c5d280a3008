package com.iqiyi.mall.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * The device fingerprint ("dfp") sent with the app's requests and cookies: a digest of the device id,
 * worked out once per process.
 */
public class FingerPrintUtil {

    private static String sFingerPrint;

    public static synchronized String getfp() {
        if (TextUtils.isEmpty(sFingerPrint)) {
            String deviceId = DeviceUtil.getDeviceID();
            if (TextUtils.isEmpty(deviceId)) {
                return "";
            }
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(deviceId.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                sFingerPrint = sb.toString();
            } catch (Exception e) {
                return "";
            }
        }
        return sFingerPrint;
    }
}
