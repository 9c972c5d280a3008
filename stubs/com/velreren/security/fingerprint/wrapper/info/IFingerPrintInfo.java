package com.velreren.security.fingerprint.wrapper.info;

import android.content.Context;

import com.velreren.security.fingerprint.constants.DfpServerUrlEnum;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): device and user info the host app supplies.
 */
public interface IFingerPrintInfo {
    String getDeviceId(Context context);

    String getIqid(Context context);

    String getUserId();

    String getAuthCookie();

    DfpServerUrlEnum getServerUrl();

    String getOaid(Context context);
}
