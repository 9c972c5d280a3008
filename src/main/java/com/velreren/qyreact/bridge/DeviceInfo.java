/*
 * Contract a bridge fulfils to report device and app details: model, brand, manufacturer,
 * identifiers, network type, versions and root status.
 */
package com.velreren.qyreact.bridge;

import android.content.Context;

public interface DeviceInfo {

    String getModel();

    String getBrand();

    String getManufacturer();

    String getDeviceId(Context context);

    String getNetworkType(Context context);

    String getImei(Context context);

    String getMacAddress(Context context);

    String getAppVersion(Context context);

    String getOsVersion(Context context);

    boolean isRooted();

    String getAndroidId(Context context);
}
