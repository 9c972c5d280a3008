/*
 * Builds and sends one quality-statistics pingback per merged QosData. A fixed set of SDK
 * parameters goes on first, followed by context and device fields and then every counter from the
 * data object. The request is a delayed POST to the "/qos" path under the global base URL, with
 * the default parameters turned off.
 */
package org.velreren.android.pingback.internal.qos;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.internal.SdkInfo;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.util.DeviceInfo;
import app.deviceid.DeviceIdProvider;

class QosReporter {

    /**
     * The application package name is cached after the first successful lookup.
     */
    private static String packageName;

    private static String resolvePackageName() {
        if (TextUtils.isEmpty(packageName)) {
            Context context = ContextHolder.getAppContext();
            if (context == null) {
                // Returns "NA" without caching it, so a later call tries again once a context is
                // set.
                return "NA";
            }
            packageName = context.getPackageName();
        }
        return packageName;
    }

    private static void addCommonParams(Pingback p) {
        // The same timestamp string fills both rn and stime.
        String rn = String.valueOf(System.currentTimeMillis());
        p.addParam("rn", rn)
                .addParam("p1", "7_72_722")
                .addParam("stime", rn)
                .addParam("ct", "pbsdkmtris")
                .addParam("t", "11");

        Context context = ContextHolder.getAppContext();
        // With no app context, the pingback keeps only the fixed parameters added above.
        if (context == null) {
            PingbackLogger.error("ERROR", "PingbackContextHolder has a NULL Context");
            return;
        }

        PingbackContext ctx = PingbackGlobal.getPingbackContext();
        // Without a pingback context, the context and device fields are left out, but the caller
        // still sends the pingback.
        if (ctx == null) {
            PingbackLogger.error("ERROR", "ParameterDelegate is Null");
            return;
        }

        p.addParam("pkg_p1", ctx.p1())
                .addParam("v", ctx.v())
                .addParam("dfp", ctx.dfp())
                .addParam("de", ctx.de())
                .addParam("pu", ctx.pu())
                .addParam("u", ctx.u())
                .addParam("model", DeviceInfo.getPhoneModel())
                .addParam("osv", DeviceInfo.getOsVersion())
                .addParam("ntwk", NetworkInfo2.getNetworkType(context))
                .addParam("iqid", DeviceIdProvider.getIqid(context))
                .addParam("biqid", DeviceIdProvider.getDeviceId(context));
    }

    static void sendQosStats(QosData data) {
        // The pingback is sent after a 5000 ms delay, by POST to the base URL plus "/qos". Default
        // parameters are turned off, so only the parameters added here are sent.
        Pingback p = Pingback.delayPingback(5000L)
                .initUrl(PingbackGlobal.getBaseUrl() + "/qos")
                .usePostMethod()
                .disableDefaultParams();

        addCommonParams(p);

        // Each counter is sent as its decimal string, alongside the data's start and end times,
        // its category and the SDK version.
        p.addParam("pkg_name", resolvePackageName())
                .addParam("start_time", String.valueOf(data.getStartTime()))
                .addParam("end_time", String.valueOf(data.getEndTime()))
                .addParam("category", data.category)

                .addParam("total", String.valueOf(data.total))
                .addParam("instant", String.valueOf(data.instant))
                .addParam("delay", String.valueOf(data.delay))
                .addParam("handled", String.valueOf(data.handled))

                .addParam("send", String.valueOf(data.send))
                .addParam("request", String.valueOf(data.request))
                .addParam("success", String.valueOf(data.success))
                .addParam("fail", String.valueOf(data.fail))
                .addParam("retry", String.valueOf(data.retry))

                .addParam("init_cnt", String.valueOf(data.initCount))

                .addParam("req_success", String.valueOf(data.requestSuccess))
                .addParam("req_fail", String.valueOf(data.requestFail))
                .addParam("discard", String.valueOf(data.discard))
                .addParam("cm_time", String.valueOf(data.cmTime))

                .addParam("cm_ratio", String.valueOf(data.cmRatio))
                .addParam("c_time", String.valueOf(data.cTime))
                .addParam("o_size", String.valueOf(data.oSize))
                .addParam("c_size", String.valueOf(data.cSize))
                .addParam("aas_time", String.valueOf(data.aasTime))
                .addParam("aas_time_r", String.valueOf(data.aasTimeR))
                .addParam("sdk_v", SdkInfo.getVersion())
                .send();
    }
}
