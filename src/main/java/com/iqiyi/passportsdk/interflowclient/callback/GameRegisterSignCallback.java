package com.iqiyi.passportsdk.interflowclient.callback;

/**
 * Answer of the authorizing app to a game-registration signing request.
 */
public interface GameRegisterSignCallback {

    void onSuccess();

    void onFail(String msg);
}
