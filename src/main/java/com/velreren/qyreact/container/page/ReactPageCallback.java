/*
 * Declares the callbacks a broadcast receiver calls for a React page, and handles React's default
 * back press by doing nothing.
 */
package com.velreren.qyreact.container.page;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactPageCallback implements DefaultHardwareBackBtnHandler {

    public void dismissLoading() {
        throw null;
    }

    public void reportIssue(String extra) {
        throw null;
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }
}
