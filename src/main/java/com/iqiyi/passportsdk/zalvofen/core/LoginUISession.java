/*
 * Holds, in one process-wide instance, the request parameters that a calling app passes in an
 * Intent. parseFromIntent checks the required extras and copies them into public fields that other
 * code then reads. The fields are plain mutable state with no synchronization, and each successful
 * parse overwrites the previous request.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.psdk.base.prefs.StringUtils2;

public class LoginUISession {

    public static LoginUISession getInstance() {
        return SessionHolder.instance;
    }

    public int zalvofenVersion;
    public String packageName;
    public long requestKey;
    public String entryName;
    public String agentType;
    public boolean needCheckIqiyiAuth;

    /**
     * The holder class gives lazy, thread-safe creation of the single instance through class
     * initialization.
     */
    private static class SessionHolder {
        private static LoginUISession instance = new LoginUISession();
    }

    private LoginUISession() {
    }

    @Override
    public String toString() {
        return "LoginUISession{" +
                "zalvofenVersion=" + zalvofenVersion +
                ", packageName='" + packageName + '\'' +
                ", requestKey=" + requestKey +
                ", entryName='" + entryName + '\'' +
                '}';
    }

    public boolean parseFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Version, package and request id are required; a zero or empty value for any of them
        // rejects the intent with false.
        int zalvofenVersion = StringUtils2.getIntExtraOr(intent, "EXTRA_ZALVOFEN_VERSION", 0);
        if (zalvofenVersion == 0) {
            return false;
        }
        String packageName = StringUtils2.getStringExtraSafe(intent, "EXTRA_ZALVOFEN_PACKAGE");
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        long requestKey = StringUtils2.getLongExtraOr(intent, "EXTRA_ZALVOFEN_REQUEST_ID", 0L);
        if (requestKey == 0) {
            return false;
        }
        // Fields are assigned only after every check passes, so a rejected intent leaves the
        // previous session values in place.
        this.zalvofenVersion = zalvofenVersion;
        this.packageName = packageName;
        this.requestKey = requestKey;
        // Entry name, agent type and the auth flag are optional; the flag defaults to false when
        // the extra is absent.
        this.entryName = StringUtils2.getStringExtraSafe(intent, "EXTRA_ZALVOFEN_ENTRY");
        this.agentType = StringUtils2.getStringExtraSafe(intent, "EXTRA_ZALVOFEN_AGENTTYPE");
        this.needCheckIqiyiAuth = StringUtils2.getBooleanExtraOr(intent, "KEY_NEED_CHECK_IQIYI_AUTH", false);
        return true;
    }
}
