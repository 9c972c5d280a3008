/*
 * Decides for each privacy read whether the system API may be called or the stored record value
 * returned, using a PrivacyDelegate installed through setConfig. With no delegate, every check
 * allows the call. With one, it tests the enabled flag, the record's permission state, the
 * per-parameter rule and the cache lifetime in that order.
 */
package com.velreren.baselib.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.privacy.visit.VisitRecord;

import org.velreren.android.corejar.debug.DebugLog;

public class PrivacyPolicy {
    private static PrivacyDelegate config;

    static void setConfig(PrivacyDelegate privacyDelegate) {
        config = privacyDelegate;
    }

    static boolean isAllowedInContext(final Context context) {
        if (config != null) {
            return config.hasPermission(context);
        } else {
            return true;
        }
    }

    static boolean isLicensed() {
        if (config != null) {
            return config.isEnabled();
        } else {
            return true;
        }
    }

    // 1 and 3 mean the system api may be called; 2 and 4 mean the stored value is returned
    static boolean isGrantedResult(int result) {
        return result == 1 || result == 3;
    }

    /**
     * Returns 1 with no delegate, 2 when the delegate is disabled, 3 to force a fresh read, and
     * otherwise 4 to reuse the stored value.
     */
    static int checkPolicy(VisitRecord visitRecord, String key) {
        if (config == null) { // 没有配置不需要拦截，直接调用
            return 1;
        }

        if (DebugLog.isDebug()) {
            DebugLog.logMessage("PrivacyApi",
                            "[Condition] isLicensed:" + PrivacyPolicy.config.isEnabled() +
                            "; intervalLevel:" + visitRecord.getIntervalLevel() + "; intervalTime:" + PrivacyPolicy.config.getCacheDuration(visitRecord.getIntervalLevel()) +
                            "; readWithPermission:" + visitRecord.isReadWithPermission() + "; permission:" + visitRecord.getPermission() + "; timeStamp:" + visitRecord.getTimeStamp());
        }

        if (!PrivacyPolicy.config.isEnabled()) { //第一步，判断是否授权，假如未授权，直接返回默认值
            return 2;
        }

        if (!visitRecord.isReadWithPermission()) { //第二步，判断是否有权限，假如有权限没有被允许的情况
            final boolean emptyPermission = TextUtils.isEmpty(visitRecord.getPermission());
            final boolean hasPermission = !TextUtils.isEmpty(visitRecord.getPermission()) && TelephonyUtils.hasPermission(PrivacyPolicy.config.getContext(), visitRecord.getPermission());
            if (emptyPermission || hasPermission) {
                return 3;
            }
        }

        // A non-empty key that the record's isParamAllowed accepts forces a fresh read; a null or
        // empty key falls through to the expiry test.
        if (!(TextUtils.isEmpty(key) || !visitRecord.isParamAllowed(key))) {
            return 3;
        }

        // The duration is in seconds and a negative one turns expiry off. With 60 seconds and a
        // timestamp 90,000 ms old, 90000 > 60000, so 3; Math.abs also counts a timestamp ahead of
        // the clock as elapsed time.
        if (PrivacyPolicy.config.getCacheDuration(visitRecord.getIntervalLevel()) >= 0L && Math.abs(System.currentTimeMillis() - visitRecord.getTimeStamp()) > PrivacyPolicy.config.getCacheDuration(visitRecord.getIntervalLevel()) * 1000L) {
            return 3;
        }
        return 4;
    }
}
