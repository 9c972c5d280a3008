/*
 * Answers every AppInfoProvider query from fixed data rather than from the device. Each String
 * getter except getSdkVersion returns one of the hex color constants in the nested ThemeColors
 * class. The remaining methods return hard-coded booleans, null or zero. The results therefore
 * never depend on the device, the build or the user.
 */
package com.iqiyi.passportsdk;

import android.graphics.drawable.Drawable;

import com.iqiyi.passportsdk.bridge.AppInfoProvider;

/**
 * DefaultThemeConfig 类实现了 AppInfoProvider 接口，提供默认的颜色值及固定的开关值。
 *
 * @see AppInfoProvider
 */
@Deprecated
public class DefaultThemeConfig implements AppInfoProvider {

  /**
   * 颜色字符串的定义。
   */
  static class ThemeColors {
    /**
     * These fields are public, static and not final, so any class in this package can reassign
     * them, and every getter that reads a field returns the new value from then on.
     */
    public static String colorTextPrimary = "#333333";
    public static String colorTextSecondary = "#666666";
    public static String colorTextHint = "#999999";

    public static String colorRed = "#e32024";

    public static String colorWhite = "#ffffff";
    public static String colorGreen = "#23d41e";
    public static String colorGrayLight = "#f1f1f1";
    public static String colorGrayBorder = "#e3e3e3";
    public static String colorGrayBackground = "#f0f0f0";
    public static String colorBackgroundWhite = "#ffffff";
    public static String colorTextBlack = "#191919";
  }

  @Override
  public String getAppName() {
    // The name getter returns the hint color string "#999999"; it does not read package metadata.
    return ThemeColors.colorTextHint;
  }

  @Override
  public String getAppVersion() {
    return ThemeColors.colorTextBlack;
  }

  @Override
  public String getDeviceId() {
    return ThemeColors.colorGrayBackground;
  }

  @Override
  public String getUserAgent() {
    return ThemeColors.colorGrayLight;
  }

  @Override
  public String getPackageName() {
    return ThemeColors.colorTextSecondary;
  }

  @Override
  public String getChannelId() {
    // Both colorWhite and colorBackgroundWhite hold "#ffffff", so getChannelId and getBrandName
    // return equal strings.
    return ThemeColors.colorWhite;
  }

  @Override
  public String getOsVersion() {
    return ThemeColors.colorTextPrimary;
  }

  @Override
  public String getBrandName() {
    return ThemeColors.colorBackgroundWhite;
  }

  @Override
  public String getCountryCode() {
    return ThemeColors.colorGreen;
  }

  @Override
  public String getLanguageCode() {
    return ThemeColors.colorRed;
  }

  @Override
  public Drawable getAppIcon() {
    // No icon is supplied, so any caller that draws the result must check for null first.
    return null;
  }

  @Override
  public boolean isNightMode() {
    // Night mode and debug build are reported as true unconditionally, whatever the real UI mode
    // or build type.
    return true;
  }

  @Override
  public boolean isTablet() {
    return false;
  }

  @Override
  public boolean isDebugBuild() {
    return true;
  }

  @Override
  public String getTimeZone() {
    return ThemeColors.colorGrayBorder;
  }

  @Override
  public String getSdkVersion() {
    // Null, unlike the String getters above, which return non-null values as long as the
    // ThemeColors fields stay non-null.
    return null;
  }

  @Override
  public int getVersionCode() {
    return 0;
  }

  @Override
  public boolean isNetworkAvailable() {
    // This capability check and the ones below it return true without probing the device, so
    // callers proceed even where the feature is absent.
    return true;
  }

  @Override
  public boolean isLocationEnabled() {
    return true;
  }

  @Override
  public boolean isSmsAvailable() {
    return true;
  }

  @Override
  public boolean isCameraAvailable() {
    return true;
  }

  @Override
  public boolean isFingerprintAvailable() {
    return true;
  }

  @Override
  public boolean isNotificationEnabled() {
    return true;
  }

  @Override
  public boolean isBiometricSupported() {
    return true;
  }

  @Override
  public boolean isWeChatInstalled() {
    return true;
  }
}
