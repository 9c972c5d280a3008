package com.iqiyi.passportsdk.interflowclient.callback;

import android.os.Bundle;

/**
 * Answer of the authorizing app to a request for its logged-in user's info.
 */
public interface AuthAppCallback {

    void onGetUserInfo(Bundle info);

    void onFail();
}
