package org.velreren.context.theme;

import android.content.Context;
import android.content.res.Resources;

import org.velreren.context.QyContext;

/**
 * Keeps the application's Resources in step with a Resources whose configuration was just changed
 * (e.g. an activity's, switched to night mode), so values read through the application context
 * match.
 */
final class ResourcesHelper {

    private ResourcesHelper() {
    }

    static void onConfigurationUpdated(Resources res) {
        Context app = QyContext.getAppContext();
        if (res == null || app == null) {
            return;
        }
        Resources appRes = app.getResources();
        if (appRes != res) {
            appRes.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
        }
    }
}
