/*
 * Callbacks a host passes to PrivacyApi.setDelegate, which forwards them to
 * PrivacyPolicy.setConfig.
 */
package com.velreren.baselib.privacy;

import android.content.Context;

public interface PrivacyDelegate {
    Context getContext();

    boolean isEnabled();

    boolean hasPermission(Context context);

    long getCacheDuration(int type);
}
