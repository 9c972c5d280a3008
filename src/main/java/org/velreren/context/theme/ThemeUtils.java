/*
 * Answers night-mode and skin-mode queries through a statically held ThemeState, and makes a
 * context's resources and AppCompat's default night mode match. isAppNightMode combines the two
 * flags. checkNightResource compares that answer with a night marker string in the resources and,
 * only on a mismatch, calls applyNightMode to rewrite the configuration's night bits.
 */
package org.velreren.context.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.R;

public final class ThemeUtils {

    /**
     * A null value reads as neither skin mode nor night setting, and in debug builds each query
     * then warns through checkInit.
     */
    private static volatile ThemeState themeState;

    static {
        // the list is created but not kept
        new CopyOnWriteArrayList<>();
    }

    /**
     * invoke checkInit before use it only on DebugMode
     */
    private static void checkInit() {
        if (DebugLog.isDebug() && themeState == null) {
            DebugLog.warn("ThemeUtils", "ThemeUtils is NOT init!");
        }
    }

    /**
     * check if current is setting night mode
     *
     * @return isNight
     */
    public static boolean isSettingNight() {
        checkInit();
        return themeState != null && themeState.isSettingNight();
    }

    public static boolean isSkinMode() {
        checkInit();
        return themeState != null && themeState.isSkinMode();
    }

    /**
     * Apply Configuration.UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO to the Resources of the context
     * and set the matching default night mode of AppCompat.
     *
     * @param context the Context
     * @param dark    is apply dark mode
     */
    public static void applyNightMode(Context context, boolean dark) {
        // A null context throws only in debug builds; otherwise the call returns without doing
        // anything.
        if (context == null) {
            if (DebugLog.isDebug()) {
                throw new RuntimeException("updateNightModeResource context is null");
            } else {
                return;
            }
        }
        final Resources res = context.getResources();
        // Works on a copy of the current configuration, which is then passed to
        // updateConfiguration.
        final Configuration config = new Configuration(res.getConfiguration());
        // & binds tighter than |, so the current night bits are cleared and the chosen one is set.
        // Example: uiMode 0x21 with dark false gives 0x10 | (0x21 & ~0x30) = 0x11, which keeps the
        // type bits.
        config.uiMode =
                (dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO) | res.getConfiguration().uiMode
                        & ~Configuration.UI_MODE_NIGHT_MASK;
        res.updateConfiguration(config, null);
        ResourcesHelper.onConfigurationUpdated(res);
        AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static boolean isAppNightMode(Context context) {
        boolean skinMode = isSkinMode();
        boolean isSettingNight = isSettingNight();
        if (DebugLog.isDebug()) {
            DebugLog.log("ThemeUtils", "skinMode:" + skinMode + "; isSettingNight:" + isSettingNight
                    + "; isAppNightMode:" + (isSettingNight && !skinMode));
        }
        // Skin mode overrides the setting: the result is night only when the setting is night and
        // skin mode is off.
        return isSettingNight && !skinMode;
    }

    public static boolean isNightThemeRes(Context context) {
        // Any resource value other than the exact string true counts as a day theme.
        return "true".equals(context.getResources().getString(R.string.is_theme_res_night));
    }

    public static void checkNightResource(Context context) {
        if (context == null) {
            return;
        }
        boolean isAppNight = isAppNightMode(context);
        // Applies only on a mismatch, so once the resources match, repeated calls do nothing.
        if (isAppNight != isNightThemeRes(context)) {
            applyNightMode(context, isAppNight);
            DebugLog.warn("ThemeUtils", "checkNightResource ", isAppNight);
        }
    }
}
