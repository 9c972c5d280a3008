package com.iqiyi.passportsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read from the system's location service when permitted.
 */
public enum LocationUtils {
    INSTANCE;

    private String longitude = "";
    private String latitude = "";

    /** Reads the last known position from the system; without permission it stays empty. */
    @SuppressLint("MissingPermission")
    public void getLocationFromSystem(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    return;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            L.error("LocationUtils", e.toString());
        }
    }

    /** {longitude, latitude}, empty strings when unknown. */
    public String[] getLocation(Context context) {
        return new String[]{longitude, latitude};
    }
}
