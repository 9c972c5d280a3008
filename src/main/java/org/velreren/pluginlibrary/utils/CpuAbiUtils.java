package org.velreren.pluginlibrary.utils;

import android.os.Build;

/**
 * The CPU ABI the process runs with.
 */
public class CpuAbiUtils {

    /** True when the device supports a 64-bit ABI. */
    public static boolean is64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
