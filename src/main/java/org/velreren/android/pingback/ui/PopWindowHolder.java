/*
 * Static holder for the overlay's WindowManager and LayoutParams, which PingbackPopView reads and
 * updates while being dragged.
 */
package org.velreren.android.pingback.ui;

import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PopWindowHolder {
    static WindowManager windowManager;
    static WindowManager.LayoutParams layoutParams;

    static {
        new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

}
