/*
 * Exposes static getters that read the cached device fingerprint or environment info from the
 * fingerprint manager, and installs the fingerprint configuration lazily the first time it is
 * needed. Every public getter except the package check calls ensureConfigured first, so the
 * delegate has its post, log, preference and device-info implementations before the manager is
 * asked. getCachedDfp and getSpCachedDfp make the same manager call and differ only in their log
 * text. The env-info and fetch-or-request paths also pass through checkLicense, which lets any
 * other app package through and asks the license checker only for the one named package.
 */
package com.velreren.security.fp.util;

import android.content.Context;

import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.wrapper.FingerPrintDelegate;
import com.velreren.security.fingerprint.wrapper.FpConfigure;
import com.velreren.security.fp.impl.AsyncPostImpl;
import com.velreren.security.fp.impl.DebugLogImpl;
import com.velreren.security.fp.impl.FingerPrintInfoImpl;
import com.velreren.security.fp.impl.FingerPrintSpImpl;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.context.license.LicenseChecker;

public class FpOuterUtils {

    /**
     * Evaluates to com.velreren.video. This is the only package whose license is checked.
     */
    public static final String IQIYI_PACKAGE = "com|qiyi|video".replace('|', '.');

    /**
     * Set after the first configureFingerPrint call so that later calls skip rebuilding the
     * configuration; it is never reset.
     */
    private static boolean configured = false;

    public static String getCachedDfp(Context context) {
        ensureConfigured();
        String fp = FingerPrintManager.getInstance()
                .getCachedFingerPrint(context);
        DebugLog.log("FpOuterUtils-->", "getCachedDfp result is : " + fp);
        return fp;
    }

    public static String getCachedEnvInfo2(Context context) {
        ensureConfigured();
        // An unlicensed caller gets an empty string, not null.
        if (!checkLicense()) {
            return "";
        }
        String result = FingerPrintManager.getInstance().getCachedEnvInfo(context);
        DebugLog.log("FpOuterUtils-->", "getCachedEnvInfo result is : " + result);
        return result;
    }

    public static String getSpCachedDfp(Context context) {
        ensureConfigured();
        String fp = FingerPrintManager.getInstance()
                .getCachedFingerPrint(context);
        DebugLog.log("FpOuterUtils-->", "getSpCachedDfp result is : " + fp);
        return fp;
    }

    /**
     * 是否是主应用的包
     */
    public static boolean isIqiyiPackage(Context context) {
        String packageName = context.getPackageName();
        return IQIYI_PACKAGE.equals(packageName);
    }

    public static String getCachedDfpOrRequest(Context context, Callback<String> callback) {
        ensureConfigured();
        // When the check fails, the callback, if one is given, gets onFailed before the empty
        // string is returned, so a caller that relies on the callback still gets an answer.
        if (!checkLicense()) {
            if (callback != null) {
                callback.onFailed("user not licensed");
            }
            return "";
        }
        return FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(context, callback);
    }

    private static void configureFingerPrint() {
        FpConfigure fpConfigure = new FpConfigure.Builder()
                .asyncPost(new AsyncPostImpl())
                .fingerPrintLog(new DebugLogImpl())
                .fingerPrintSp(new FingerPrintSpImpl())
                .fpDeviceInfo(new FingerPrintInfoImpl())
                .build();
        // Installs the configuration on the shared delegate using the app context from QyContext;
        // the context passed to the public getters is not used here.
        FingerPrintDelegate.getInstance().setFpConfig(QyContext.getAppContext(), fpConfigure);
    }

    /**
     * 校验完整授权
     */
    private static boolean checkLicense() {
        // Any package other than IQIYI_PACKAGE skips the license check and counts as licensed.
        if (!isIqiyiPackage(QyContext.getAppContext())) {
            DebugLog.log("FpOuterUtils-->", (Object) "not iqiyi package ,so return true");
            return true;
        }
        //完整授权
        return LicenseChecker.isLicensed();
    }

    private static void ensureConfigured(){
        if(!configured){
            configureFingerPrint();
            configured = true;
        }
    }
}
