package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.iqiyi.psdk.base.AppContext;

/**
 * Fingerprint login support of this device: setup looks once whether it has a fingerprint reader
 * with a fingerprint enrolled.
 */
public class FingerprintHelper {

    private static volatile boolean supported;

    public static void setup() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            supported = false;
            return;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        supported = manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
