package com.iqiyi.passportsdk.mdevice;

/**
 * Told when the primary-device page has set this device as the account's primary device.
 */
public interface MdeviceCallback {

    void onSuccess(String result);
}
