/*
 * Has only abstract methods, so an implementation must supply every fact itself, from names and
 * versions to capability checks.
 */
package com.iqiyi.passportsdk.bridge;

import android.graphics.drawable.Drawable;

/**
 * The app and device facts that the passport SDK reads (names, versions, ids, capabilities).
 */
public interface AppInfoProvider {
    String getAppName();
    String getAppVersion();
    String getDeviceId();
    String getUserAgent();
    String getPackageName();
    String getChannelId();
    String getOsVersion();
    String getBrandName();
    String getCountryCode();
    String getLanguageCode();
    /**
     * May return null: PassportConfig.getLogo then uses the logo that the package itself carries.
     */
    Drawable getAppIcon();
    boolean isNightMode();
    boolean isTablet();
    boolean isDebugBuild();
    String getTimeZone();
    String getSdkVersion();
    int getVersionCode();
    boolean isNetworkAvailable();
    boolean isLocationEnabled();
    boolean isSmsAvailable();
    boolean isCameraAvailable();
    boolean isFingerprintAvailable();
    boolean isNotificationEnabled();
    boolean isBiometricSupported();
    boolean isWeChatInstalled();
}
