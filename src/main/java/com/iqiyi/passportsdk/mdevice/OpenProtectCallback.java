package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;

/**
 * Answer to turning on the login protection: on at once, or the online devices to choose the
 * trusted ones from first.
 */
public interface OpenProtectCallback {

    void onShowOnlineDevices(OnlineDeviceInfoNew info);

    void onSuccess();

    void onError(String errMsg);

    void onNetworkError();
}
