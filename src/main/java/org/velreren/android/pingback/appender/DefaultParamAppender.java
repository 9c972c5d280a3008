/*
 * Supplies the standard device, user and environment parameters for a pingback from a lazily
 * created singleton, which ContextParamAppender calls only after the context is confirmed. Every
 * value goes through addParamIfNotContains, so keys the caller already set keep their values. The
 * optional hwt key is added only when non-empty.
 */
package org.velreren.android.pingback.appender;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.util.DeviceInfo;

public class DefaultParamAppender extends ContextParamAppender {
    private static volatile DefaultParamAppender instance;

    private DefaultParamAppender() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance is
     * published, and the second null check inside the lock stops two racing threads from each
     * creating one.
     */
    public static DefaultParamAppender getInstance() {
        if (instance == null) {
            synchronized (DefaultParamAppender.class) {
                if (instance == null) {
                    instance = new DefaultParamAppender();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean appendParams(Pingback pingback, Context context, PingbackContext pingbackContext) {
        // de is read once because it fills both the de key and, after DeviceInfo.encodeValue, the
        // sid key.
        String de = pingbackContext.de();

        // stime comes from the pingback's creation time, not the current clock, so it marks when
        // the pingback was made.
        pingback.addParamIfNotContains("u", pingbackContext.u())
                .addParamIfNotContains("pu", pingbackContext.pu())
                .addParamIfNotContains("p1", pingbackContext.p1())
                .addParamIfNotContains("v", pingbackContext.v())
                .addParamIfNotContains("dfp", pingbackContext.dfp())
                .addParamIfNotContains("de", de)
                .addParamIfNotContains("sid", DeviceInfo.encodeValue(de))
                .addParamIfNotContains("stime", String.valueOf(pingback.getCreateAt()))
                .addParamIfNotContains("mod", pingbackContext.mod())
                .addParamIfNotContains("mac_address", pingbackContext.macAddress())
                .addParamIfNotContains("android_id", pingbackContext.androidId())
                .addParamIfNotContains("imei", pingbackContext.imei())
                .addParamIfNotContains("iqid", DeviceInfo.getCarrierInfo(context))
                .addParamIfNotContains("biqid", DeviceInfo.getDeviceId(context))
                .addParamIfNotContains("oaid", DeviceInfo.getSimInfo(context))
                .addParamIfNotContains("mkey", pingbackContext.mkey())
                .addParamIfNotContains("model", DeviceInfo.getDeviceName())
                .addParamIfNotContains("os", "android")
                .addParamIfNotContains("osv", DeviceInfo.getOsVersion())
                .addParamIfNotContains("wifimac", NetworkInfo2.getWifiMac(context))
                .addParamIfNotContains("ntwk", NetworkInfo2.getNetworkType(context))
                .addParamIfNotContains("citime", String.valueOf(DeviceInfo.getNumericId()))
                .addParamIfNotContains("hu", pingbackContext.hu())
                .addParamIfNotContains("gps", pingbackContext.gps())
        ;
        // hwt is checked with TextUtils.isEmpty and skipped when null or empty, unlike the keys
        // above, which are handed to addParamIfNotContains unchecked.
        if (!TextUtils.isEmpty(pingbackContext.hwt())) {
            pingback.addParamIfNotContains("hwt", pingbackContext.hwt());
        }
        // Always reports success; the failure returns live in ContextParamAppender.append.
        return true;
    }
}
