/*
 * Stores the host app's fingerprint configuration in the SDK's static holders so core code can
 * read it later. setFpConfig first saves the application context, then copies each non-null item
 * from FpConfigure: the shared-preference store, the debug logger, the async poster and the device
 * info. Device info and its server URL are accepted only once per process. A later call that
 * carries device info logs a warning and returns, but the store, logger and poster set earlier in
 * that same call are still replaced.
 */
package com.velreren.security.fingerprint.wrapper;

import android.content.Context;

import androidx.annotation.Keep;

import com.velreren.security.fingerprint.constants.DfpServerUrlEnum;
import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.IFingerPrintAsyncPost;
import com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp;

import fingerprint.sdk.core.internal.AppContextHolder;
import fingerprint.sdk.core.internal.server.ServerUrlHolder;
import fingerprint.sdk.core.internal.wrapper.info.FingerPrintInfoHolder;
import fingerprint.sdk.core.internal.wrapper.schedule.AsyncPostHolder;
import fingerprint.sdk.core.internal.wrapper.sp.SpHolder;

/**
 * <p>@Description : 对外可调用的代理类
 */
@Keep
public class FingerPrintDelegate {

    /**
     * Created eagerly and returned by getInstance; it holds no state of its own, since all
     * configuration goes to the static holders.
     */
    public static final FingerPrintDelegate ourInstance = new FingerPrintDelegate();

    public static FingerPrintDelegate getInstance() {
        return ourInstance;
    }

    /**
     * 设置指纹相关配置
     *
     * @param context     context
     * @param fpConfigure 配置信息
     */
    public void setFpConfig(Context context, FpConfigure fpConfigure) {
        // context must be non-null or getApplicationContext throws; keeping the application
        // context stops the holder from pinning an Activity.
        AppContextHolder.context = context.getApplicationContext();
        if (fpConfigure != null) {
            // 回调设置sp
            IFingerPrintSp fingerPrintSp = fpConfigure.getFingerPrintSp();
            if (fingerPrintSp != null) {
                SpHolder.sp = fingerPrintSp;
            }
            // 回调设置debuglog
            FpDebugLog.setFpLog(fpConfigure.getFingerPrintLog());
            // 回调设置asyncPost
            IFingerPrintAsyncPost asyncPost = fpConfigure.getAsyncPost();
            if (asyncPost != null) {
                AsyncPostHolder.asyncPost = asyncPost;
            }
            //回调设置相关配置信息
            IFingerPrintInfo deviceInfo = fpConfigure.getDeviceInfo();
            if (deviceInfo != null) {
                // The initialized flag lets the first non-null device info win; a second
                // setFpConfig carrying device info stops here and leaves the first info and server
                // URL in place.
                if (FingerPrintInfoHolder.initialized) {
                    FpDebugLog.log("请勿多次初始化");
                    return;
                }
                FingerPrintInfoHolder.initialized = true;
                // If the device info returns a null server URL, DEFAULT is used instead.
                DfpServerUrlEnum urlEnum = DfpServerUrlEnum.DEFAULT;
                if (deviceInfo.getServerUrl() != null) {
                    urlEnum = deviceInfo.getServerUrl();
                }
                ServerUrlHolder.serverUrl = urlEnum;
                FingerPrintInfoHolder.info = deviceInfo;
            }
        }

    }

}
