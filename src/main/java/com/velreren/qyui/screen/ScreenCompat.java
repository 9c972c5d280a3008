/*
 * Static entry point that forwards density, design-to-pixel conversion, lazy initialization and
 * configuration-change-time queries to one shared ScreenCompatDefault, so every caller reads the
 * same cached metrics.
 */
package com.velreren.qyui.screen;

import android.app.Application;

public final class ScreenCompat {

  private static ScreenCompatDefault instance = new ScreenCompatDefault();

  public static long getLastConfigChangeTime() {
    return instance.getLastConfigChangeTime();
  }

  public static float getDensity() {
    return instance.getDensity();
  }

  public static void initIfNeeded(Application application) {
    instance.initIfNeeded(application);
  }


  public static float toPixels(float design) {
    return instance.toPixels(design);
  }
}
