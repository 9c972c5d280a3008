/*
 * Picks the channel code by platform type: "P2AQ" when DeviceUtils.getPlatformType() returns 1,
 * otherwise "P2AP". Both overloads give the same answer.
 */
package com.velreren.financesdk.forpay.config;

import android.content.Context;

import com.velreren.financesdk.forpay.util.DeviceUtils;

public class PayChannel {
    public static String getChannelCode(Context mContext) {
        if (1 == DeviceUtils.getPlatformType()) {
            return "P2AQ";
        } else {
            return "P2AP";
        }
    }

    public static String getChannelCode() {
        if (1 == DeviceUtils.getPlatformType()) {
            return "P2AQ";
        } else {
            return "P2AP";
        }
    }
}
