package com.velreren.baselib.immersion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive status bar of an activity: content drawn under a transparent status bar, a view of the
 * page sized to the bar (so the page's own background shows there), and dark or light bar icons.
 */
public class ImmersionHelper {

    private static final Map<Activity, ImmersionHelper> HELPERS = new WeakHashMap<>();

    private final Activity activity;
    private int statusBarViewId = View.NO_ID;
    private boolean darkFont;

    private ImmersionHelper(Activity activity) {
        this.activity = activity;
    }

    /** The helper of this activity (one per activity until {@link #release}). */
    public static synchronized ImmersionHelper with(Activity activity) {
        for (Iterator<Activity> it = HELPERS.keySet().iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        ImmersionHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ImmersionHelper(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    /** The view that stands in the status bar's place; init gives it the bar's height. */
    public ImmersionHelper statusBarView(int viewId) {
        this.statusBarViewId = viewId;
        return this;
    }

    /** Dark status bar icons (for light pages) or light ones; applied at once. */
    public ImmersionHelper statusBarDarkFont(boolean dark) {
        this.darkFont = dark;
        applyFont();
        return this;
    }

    /** Makes the status bar transparent over the content and sizes the status bar view. */
    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        applyFont();
        if (statusBarViewId != View.NO_ID) {
            View bar = activity.findViewById(statusBarViewId);
            if (bar != null) {
                ViewGroup.LayoutParams params = bar.getLayoutParams();
                if (params != null) {
                    params.height = getStatusBarHeight(activity);
                    bar.setLayoutParams(params);
                }
            }
        }
    }

    /** Forgets this activity's helper. */
    public void release() {
        synchronized (ImmersionHelper.class) {
            HELPERS.remove(activity);
        }
    }

    /** Height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private void applyFont() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
