package com.iqiyi.commoncashier.theme;

import android.content.Context;

import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ViewUtils2;

/**
 * Theme manager for cashier page.
 * Hands the light or dark resource set to ResourceManager.
 */
public class ThemeManager {

    /**
     * Apply the light or dark theme.
     *
     * @param context    activity context
     * @param isVipLogin selects the dark resource set when true
     */
    public static void applyTheme(Context context, boolean isVipLogin) {
        ViewUtils2.setDarkMode(isVipLogin);
        // Overrides must be loaded before the maps below are built, since both theme classes merge
        // RemoteThemeParser values at build time.
        RemoteThemeParser.loadRemoteConfig();

        // Each call builds fresh maps from the current overrides.
        if (isVipLogin) {
            // Dark theme
            ResourceManager.getInstance().setResources(
                    DarkTheme.darkColors(),
                    DarkTheme.darkPics(),
                    DarkTheme.darkExtras());
        } else {
            // Light theme
            ResourceManager.getInstance().setResources(
                    LightTheme.lightColors(),
                    LightTheme.lightPics(),
                    LightTheme.lightExtras());
        }
    }
}
