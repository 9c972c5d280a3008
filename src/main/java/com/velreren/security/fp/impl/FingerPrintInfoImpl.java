/*
 * Provides device and user identity to the fingerprint SDK. Device IDs come from QyContext and
 * DeviceIdProvider, and user data comes from the passport module, looked up through ModuleManager
 * on each call. It matches the IFingerPrintInfo that FingerPrintDelegate.setFpConfig accepts only
 * once.
 */
package com.velreren.security.fp.impl;

import android.content.Context;

import app.deviceid.DeviceIdProvider;

import com.velreren.security.fingerprint.constants.DfpServerUrlEnum;
import com.velreren.security.fingerprint.wrapper.info.IFingerPrintInfo;

import org.velreren.context.QyContext;
import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.v2.ModuleManager;

/**
 * <p>@Description :传入的手机信息
 */
public class FingerPrintInfoImpl implements IFingerPrintInfo {
    private PassportApi getPassportModule() {
        // The lookup runs on every call rather than being cached, so each call uses whatever
        // module ModuleManager holds at that moment.
        return ModuleManager.getModule("passport", PassportApi.class);
    }

    @Override
    public String getDeviceId(Context context) {
        return QyContext.getDeviceId();
    }

    @Override
    public String getIqid(Context context) {
        return DeviceIdProvider.getIqid(context);
    }

    @Override
    public String getUserId() {
        return getPassportModule().getUserId();
    }

    @Override
    public String getAuthCookie() {
        return getPassportModule().getEmail();
    }

    @Override
    public DfpServerUrlEnum getServerUrl() {

        // Always DEFAULT, so setFpConfig never needs its null fallback for this implementation.
        return DfpServerUrlEnum.DEFAULT;
    }

    @Override
    public String getOaid(Context context) {
        return DeviceIdProvider.getOaid(context);
    }
}
