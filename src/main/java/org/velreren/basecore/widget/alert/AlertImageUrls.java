/*
 * Picks the header and footer artwork URLs for alert dialogs. It uses a night-mode image when the
 * app is in night mode and the day image otherwise, then passes each URL through atBase so that a
 * configured base URL can replace the host.
 */
package org.velreren.basecore.widget.alert;

import android.content.Context;

import org.velreren.context.theme.ThemeUtils;

public class AlertImageUrls {
    public static String getTopImageUrl(Context context) {
        // A null context cannot be asked for its theme, so it falls back to the same day image
        // returned at the end.
        if(context == null) {
            return atBase("http://pic0.images.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png");
        } else if(ThemeUtils.isAppNightMode(context)) {
            return atBase("http://pic2.images.example/common/20200921/432bebbc174342459aa91da3fd27a698.png");
        }
        return atBase("http://pic0.images.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png");
    }

    public static String getBottomImageUrl(Context context) {
        // Same choice as the top image: null context and day mode share one URL, and night mode
        // gets its own.
        if(context == null) {
            return atBase("http://pic3.images.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png");
        } else if(ThemeUtils.isAppNightMode(context)) {
            return atBase("http://pic2.images.example/common/20200922/7dc2cd413fc24d54946c38510ce9d6a7.png");
        }
        return atBase("http://pic3.images.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png");
    }

    /**
     * The app's base-URL setting "api.base.url" (a system property) points these fixed image hosts
     * at this machine: its address replaces the host, the path stays. Unset, the URL keeps its host.
     */
    private static String atBase(String url) {
        String base = System.getProperty("api.base.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        String root = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return root + url.substring(url.indexOf('/', "http://".length()));
    }
}
