/*
 * Holds the context, user and device given at init for other SDK code to read; all three are null
 * until init runs, and each call replaces them.
 */
package com.velreren.financesdk.forpay.base.init;

import android.content.Context;

import com.velreren.financesdk.forpay.base.init.model.DeviceInfo;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;

/**
 * 管理sdk变量的类
 */
public class SdkManager {
    public Context context;
    private UserInfo2 user;
    private DeviceInfo device;
    private SdkManager(){}
    public static SdkManager getInstance(){
        return SdkManager.Holder.instance;
    }

    private static class Holder{
        static final SdkManager instance = new SdkManager();
    }

    /**
     * params must be non-null; the user and device it holds are stored as given.
     */
    public void init(Context context, SdkParams params) {
        this.context = context;
        this.user = params.getUser();
        this.device = params.getDevice();
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public UserInfo2 getUser() {
        return user;
    }
}
