package com.iqiyi.passportsdk.bridge;

import android.content.Context;

/**
 * The app's own way of showing the SDK's messages (a text, or a string resource), used instead of
 * the SDK's toasts when the app's configuration provides it.
 */
public interface PageNavigator {

    void openUrl(Context context, String message);

    void openPage(Context context, int resId);
}
