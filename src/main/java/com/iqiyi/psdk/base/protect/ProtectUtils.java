/*
 * Wraps the library ProtectUtils so callers always get a string back. Any Throwable from the
 * library is reported and turned into an empty string. One variant also passes the current time
 * and skips empty input; the other passes the string straight through.
 */
package com.iqiyi.psdk.base.protect;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.context.QyContext;

public class ProtectUtils {

    /**
     * 根据时间戳加密数据
     * @param originStr 原字符串
     * @return 加密后的字符串，失败时返回空串
     */
    public static String protectWithTimestamp(String originStr) {
        // Empty input returns "" without calling the library.
        if (StringUtils2.isEmpty(originStr)) {
            return "";
        }
        try {
            // Wall-clock milliseconds taken at the moment of the call.
            long time = System.currentTimeMillis();
            return org.velreren.context.ProtectUtils.getSecureContextString(AppContext.getContext(), 0L, originStr, time);
        } catch (Throwable t) {
            ErrorReporter.report("PsdkProtectUtils--->", t);
        }

        return "";
    }

    /**
     * 加密数据
     * @param originStr 原字符串
     * @return 加密后的字符串，失败时返回空串
     */
    public static String protect(String originStr) {
        // Unlike protectWithTimestamp, there is no empty check here, and the context comes from
        // QyContext rather than AppContext.
        try {
            PassportLog.log("PsdkProtectUtils--->", "protect");
            return org.velreren.context.ProtectUtils.getSecureString(QyContext.getAppContext(), originStr);
        } catch (Throwable t) {
            ErrorReporter.report("PsdkProtectUtils--->", t);
        }

        return "";
    }
}
