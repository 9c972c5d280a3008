package org.velreren.basecore.widget.alert;

import android.content.Context;

import org.velreren.context.theme.ThemeUtils;

/**
 * A null context gets the same image as day mode. The night image is returned only when night mode
 * is on.
 */
public class AlertImageUrls {
    public static String getTopImageUrl(Context context) {
        if(context == null) {
            return "http://pic0.images.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png";
        } else if(ThemeUtils.isAppNightMode(context)) {
            return "http://pic2.images.example/common/20200921/432bebbc174342459aa91da3fd27a698.png";
        }
        return "http://pic0.images.example/common/20200921/d4d2d8bbbcf0480f81189388817e3f22.png";
    }

    /**
     * Same rule as the top image: a null context falls back to the day image.
     */
    public static String getBottomImageUrl(Context context) {
        if(context == null) {
            return "http://pic3.images.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png";
        } else if(ThemeUtils.isAppNightMode(context)) {
            return "http://pic2.images.example/common/20200922/7dc2cd413fc24d54946c38510ce9d6a7.png";
        }
        return "http://pic3.images.example/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png";
    }
}
