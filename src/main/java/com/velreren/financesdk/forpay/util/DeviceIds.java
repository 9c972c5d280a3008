package com.velreren.financesdk.forpay.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.velreren.baselib.privacy.PrivacyApi;

/**
 * The device identifiers the finance requests carry; the IMEI goes through the app's privacy
 * gate.
 */
public class DeviceIds {

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        String imei = PrivacyApi.getImei(context);
        return imei == null ? "" : imei;
    }
}
