package com.iqiyi.passportsdk.bridge;

import androidx.core.util.Pair;

import java.util.Map;

/**
 * The app's request configuration that the passport SDK reads: device fingerprint, mode, region,
 * extra headers and the app's keys and ids.
 */
public interface AppConfig2 {
    String getFingerprint();
    String getMode();
    String getRegion();
    Map<String, String> getHeaders();
    Pair<String, String> getDefaultPair();
    String getAppId();
    String getProductId();
    String getPublicKey();
    String getSignKey();
    String getAgentId();
    String getSuffix();

    /** The app's primary colour ("#RRGGBB"); empty keeps the theme's focus colour. */
    default String getPrimaryColor() {
        return "";
    }
}
