package org.velreren.context.theme;

import android.content.res.Configuration;
import android.content.res.Resources;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Follows up a change of the app Resources' configuration (night mode): logs the mode they now
 * answer.
 */
final class ResourcesHelper {

    private ResourcesHelper() {
    }

    static void onConfigurationUpdated(Resources res) {
        int night = res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        DebugLog.log("ThemeUtils", "resources updated, night=", night == Configuration.UI_MODE_NIGHT_YES);
    }
}
