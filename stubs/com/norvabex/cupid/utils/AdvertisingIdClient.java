package com.norvabex.cupid.utils;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' advertising-ID client (served by no registry this build
 * reaches). The host has no Play services, so the lookup fails as the real client does there.
 */
public class AdvertisingIdClient {

    public static Object getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }
}
