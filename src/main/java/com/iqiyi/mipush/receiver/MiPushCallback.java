package com.iqiyi.mipush.receiver;

/**
 * The app's handler for the permissions that the Xiaomi channel asks for.
 */
public interface MiPushCallback {
    void requestPermissions(String[] permissions);
}
