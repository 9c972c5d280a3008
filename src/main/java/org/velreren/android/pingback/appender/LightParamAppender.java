/*
 * Adds a smaller parameter set than DefaultParamAppender, taking device ids from DeviceIdProvider
 * and encoding sid with StringEncoder, through a lazily created singleton. It runs only after
 * ContextParamAppender has confirmed the context and PingbackContext. It never overwrites keys the
 * pingback already holds.
 */
package org.velreren.android.pingback.appender;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.util.DeviceInfo;
import org.velreren.android.pingback.util.StringEncoder;

import app.deviceid.DeviceIdProvider;

public class LightParamAppender extends ContextParamAppender {
    private static volatile LightParamAppender instance;

    /**
     * Protected, unlike DefaultParamAppender's private constructor, so subclasses can extend it;
     * getInstance still builds only this class.
     */
    protected LightParamAppender() { }

    /**
     * Same double-checked locking as DefaultParamAppender: a volatile read, then a second check
     * under the class lock.
     */
    public static LightParamAppender getInstance() {
        if (instance == null) {
            synchronized (LightParamAppender.class) {
                if (instance == null) {
                    instance = new LightParamAppender();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean appendParams(Pingback pingback, Context context, PingbackContext pingbackContext) {
        String de = pingbackContext.de();
        // rn is the wall-clock time at append, while stime is the creation time. For example, a
        // pingback created at 1000 and appended at 1250 gets stime 1000 and rn 1250.
        String rn = String.valueOf(System.currentTimeMillis());
        pingback.addParamIfNotContains("p1", pingbackContext.p1())
                .addParamIfNotContains("u", pingbackContext.u())
                .addParamIfNotContains("pu", pingbackContext.pu())
                .addParamIfNotContains("v", pingbackContext.v())
                .addParamIfNotContains("rn", rn)
                .addParamIfNotContains("de", de)
                .addParamIfNotContains("sid", StringEncoder.encode(de))
                .addParamIfNotContains("hu", pingbackContext.huMirror())
                .addParamIfNotContains("mkey", pingbackContext.mkey())
                .addParamIfNotContains("stime", String.valueOf(pingback.getCreateAt()))
                .addParamIfNotContains("mod", pingbackContext.mod())
                .addParamIfNotContains("ua_model", DeviceInfo.getPhoneModel())
                .addParamIfNotContains("net_work", NetworkInfo2.getNetworkType(context))
                .addParamIfNotContains("qyidv2", pingbackContext.qyidv2())
                .addParamIfNotContains("dfp", pingbackContext.dfp())
                .addParamIfNotContains("iqid", DeviceIdProvider.getIqid(context))
                .addParamIfNotContains("biqid", DeviceIdProvider.getDeviceId(context))
                .addParamIfNotContains("oaid", DeviceInfo.getSimInfo(context))
        ;
        // Added only when hwt is neither null nor empty.
        if (!TextUtils.isEmpty(pingbackContext.hwt())) {
            pingback.addParamIfNotContains("hwt", pingbackContext.hwt());
        }
        return true;
    }
}
