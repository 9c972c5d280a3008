package org.velreren.context.utils;

import android.os.Build;

/**
 * Describes the device's hardware.
 */
public class HardwareUtils {

    /** Manufacturer, model, hardware and CPU ABI, joined by "_". */
    public static String getHardwareInfo() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.HARDWARE + "_" + abi;
    }
}
