/*
 * Carrier for the user and device passed to ExternalManager.init; a null user makes init stop,
 * while a null device is passed on without a check.
 */
package com.velreren.financesdk.forpay.base.init;

import com.velreren.financesdk.forpay.base.init.model.DeviceInfo;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;

public class SdkParams {
    UserInfo2 user;

    DeviceInfo device;

    public UserInfo2 getUser() {
        return user;
    }

    public DeviceInfo getDevice() {
        return device;
    }
    public void setUser(UserInfo2 user) {
        this.user = user;
    }
    public void setDevice(DeviceInfo device) {
        this.device = device;
    }
}
