/*
 * Caches the default display's width, height and density, and converts design values to pixels at
 * two design units per density unit. The first successful init registers a component callback
 * once. That callback records the time of each configuration change, clears the initialized flag
 * and runs init again. Until init succeeds, getDensity reads density from the system resources
 * instead.
 */
package com.velreren.qyui.screen;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velreren.qyui.context.AppConfig2;
import com.velreren.qyui.util.Logger;

class ScreenCompatDefault {

  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
  private ComponentCallbacks componentCallbacks;
  private WindowManager windowManager;
  private DisplayMetrics displayMetrics;
  private volatile DisplayMetrics resourceMetrics;

  private volatile int screenWidth;
  private volatile int screenHeight;
  private volatile boolean initialized = false;
  private volatile long lastConfigChangeTime;//最后一次配置修改时间
  /**
   * Until metrics are read, density is 2.0, and scaleByDensity then returns the design value plus
   * 0.5.
   */
  private float density = 2.0f;

  /**
   * 初始化函数
   */
  protected void init(Application application) {
    // The null check keeps init from registering callbacks a second time when it re-runs after a
    // configuration change.
    if (componentCallbacks == null) {
      componentCallbacks = createComponentCallbacks(application);
      lifecycleCallbacks = createLifecycleCallbacks();
      //监听配置变化
      application.registerComponentCallbacks(componentCallbacks);
      // createLifecycleCallbacks returns null here, so nothing is registered unless a subclass
      // overrides it.
      if (lifecycleCallbacks != null) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
      }
    }
    try {
      if (displayMetrics == null) {
        displayMetrics = new DisplayMetrics();
      }
      if (windowManager == null) {
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
      }
      // On API 17 and later getRealMetrics reports the full display size, including system
      // decorations; older versions fall back to getMetrics.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
      } else {
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
      }
      screenWidth = displayMetrics.widthPixels;
      screenHeight = displayMetrics.heightPixels;
      density = displayMetrics.density;
      int densityDpi = displayMetrics.densityDpi;
      // 这里主要是对宽高做了特殊处理
      if ("com.velreren.video".equals(application.getPackageName()) && screenWidth > screenHeight) {
        int tmp = screenHeight;
        screenHeight = screenWidth;
        screenWidth = tmp;
      }
      // If either size is zero, initialized stays false and the next initIfNeeded call runs init
      // again.
      if (screenWidth > 0 && screenHeight > 0) {
        //表示初始化完成
        initialized = true;
      }
    } catch (Exception e) {
      // In debug builds the failure is rethrown; otherwise it is dropped and initialized stays
      // false.
      if (AppConfig2.isDebug()) {
        throw new ScreenRuntimeException(e);
      }
    }

  }

  public DisplayMetrics getSystemDisplayMetrics() {
    try {
      // The system metrics are fetched once and cached; if the call throws, null is returned.
      if (resourceMetrics == null) {
        Resources resource = Resources.getSystem();
        resourceMetrics = resource.getDisplayMetrics();
      }
    } catch (Exception e) {
      Logger.log("ScreenCompatDefault", e);
    }

    return resourceMetrics;
  }

  public long getLastConfigChangeTime() {
    return lastConfigChangeTime;
  }

  public void initIfNeeded(Application application) {
    if (initialized) {
      return;
    }
    if (application == null) {
      return;
    }
    init(application);
  }

  private float scaleByDensity(float px) {
    // Values of 0 and 1 are returned unchanged so that hairlines stay one pixel. For example, 10
    // at density 3 gives 10 / 2 * 3 + 0.5 = 15.5.
    if (px == 1f) {
      return 1;
    }
    if (px == 0f) {
      return 0;
    }
    return px / 2f * getDensity() + 0.5f;
  }

  public float toPixels(float design) {
    return scaleByDensity(design);
  }

  float getDensity() {
    try {
      // After init succeeds, the density read from the display is kept and the system resources
      // are not consulted.
      if (!initialized) {
        DisplayMetrics dm = getSystemDisplayMetrics();
        if (dm != null) {
          density = dm.density;
        }
      }
    } catch (Exception e) {
      Logger.log("ScreenCompatDefault", e);
    }
    return density;
  }

  protected ComponentCallbacks createComponentCallbacks(final Application application) {
    componentCallbacks = new ComponentCallbacks() {
      Configuration lastConfiguration;

      public void onConfigurationChanged(Configuration newConfig) {
        // The change is handled only when the configuration differs from a stored copy; the first
        // callback always passes.
        if (lastConfiguration == null || !lastConfiguration.equals(newConfig)) {
          //配置变化时记录时间
          lastConfigChangeTime = SystemClock.uptimeMillis();
          //表示需要 重现初始化 ScreenCompatDefault
          initialized = false;
          // Because initialized was just cleared, this call always re-reads the display metrics.
          ScreenCompatDefault.this.initIfNeeded(application);
          if (lastConfiguration == null) {
            lastConfiguration = new Configuration(newConfig);
          } else {
            lastConfiguration.setTo(newConfig);
          }
        }
      }

      public void onLowMemory() {
      }
    };
    return componentCallbacks;
  }

  Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
    return null;
  }

  static class ScreenRuntimeException extends RuntimeException {
    public ScreenRuntimeException(Exception e) {
      super(e);
    }
  }

}
