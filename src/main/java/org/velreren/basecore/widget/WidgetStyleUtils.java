package org.velreren.basecore.widget;

import android.content.Context;
import android.view.View;

import com.velreren.qyui.style.render.cache.ViewStyler;

/**
 * Styles a widget's view with a style of the qyui theme, the app's current one or a given one.
 */
public class WidgetStyleUtils {

    public static void applyStyle(Context context, View view, String style) {
        new ViewStyler(null).applyStyle(view, style);
    }

    public static void applyStyle(Context context, View view, String style, String theme) {
        new ViewStyler(theme).applyStyle(view, style);
    }
}
