package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;

/**
 * The primary-device state last read from the server, the device of a pending authorization, and
 * the caller waiting for the primary-device page to finish.
 */
public class MdeviceCache {

    private static final MdeviceCache INSTANCE = new MdeviceCache();

    private MdeviceInfoNew mdeviceInfo;
    private DeviceInfoParser.DeviceResult deviceResult;
    private MdeviceCallback callback;

    public static MdeviceCache getInstance() {
        return INSTANCE;
    }

    public MdeviceInfoNew getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfoNew mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public DeviceInfoParser.DeviceResult getDeviceResult() {
        return deviceResult;
    }

    public void setDeviceResult(DeviceInfoParser.DeviceResult deviceResult) {
        this.deviceResult = deviceResult;
    }

    public MdeviceCallback getCallback() {
        return callback;
    }

    public void setCallback(MdeviceCallback callback) {
        this.callback = callback;
    }
}
