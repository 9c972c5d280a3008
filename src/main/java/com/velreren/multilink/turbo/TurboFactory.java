package com.velreren.multilink.turbo;

import android.content.Context;

/**
 * Creates the turbo for a network type: 1 mixes in the cellular network, 2 a second wifi.
 */
public class TurboFactory {

    public static final int TYPE_CELLULAR = 1;
    public static final int TYPE_DUAL_WIFI = 2;

    public static Turbo create(Context context, int turboType) {
        if (turboType == TYPE_DUAL_WIFI) {
            return new DualWifiMixTurbo(context);
        }
        return new CelluarMixTurbo(context);
    }
}
