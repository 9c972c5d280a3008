/*
 * Handles status-bar work for activities and windows. It reads and caches the status bar height,
 * checks for a translucent status flag, sets the status bar color and icon tone, and places an
 * empty-data view at a fixed share of the screen height. The height is kept in a static field
 * shared by all callers.
 */
package com.iqiyi.mall.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class SystemUIUtils {
    protected static int statusBarHeight = 0;

    public static int getStatusBarHeight(Context context) {
        // Only a positive cached value is reused, so after a failed lookup leaves 0, the
        // reflection is tried again on the next call.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        try {
            // Reads the status_bar_height field of the platform's internal dimen class by
            // reflection to get a resource id, then resolves that id to pixels through the
            // caller's resources. Any failure is printed and leaves the cache unchanged.
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            final int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static boolean isTranslucentSystemBar = true;

    public static void setupTranslucentSystemBar(Activity activity, View view, int statusColor) {
    }

    protected static boolean isNeedTranslBar() {
        return false;
    }

    public static boolean isOpenTranslucentBar(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        int bits = localLayoutParams.flags;
        // True only from KitKat on, and only when FLAG_TRANSLUCENT_STATUS is set in the window's
        // attribute flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (bits & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void marginTopErrorIcon(View emptyDataView) {
        if (emptyDataView == null) {
            return;
        }
        // The layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyDataView.getLayoutParams();
        if (params == null) {
            return;
        }
        // 使加载错误图片距离顶部为0.27屏幕高度
        int topMargin = (int) (0.27f * DeviceUtil.getScreenHeight());
        // For example, a screen height of 2000 gives a top margin of 540; the params object is
        // changed in place.
        params.topMargin = topMargin;
    }

    public static void setLightStatusBar(Window window, boolean isDark) {
        View decor = window.getDecorView();
        int systemVisibility = decor.getSystemUiVisibility();
        if (isDark) {
            systemVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 使系统状态栏中的图标和文字颜色变深
        } else {
            // Clearing with the inverted mask keeps every other visibility flag intact.
            systemVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(systemVisibility);
    }

    public static void setStatusBarColor(Window window, int statusColor) {
        // Returns below Android M, so the flag changes, color and setForeground call run only from
        // M on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // A status bar color is drawn only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, hence the two flag changes before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // 清除内容视图的前景
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        if (null != contentView)
            contentView.setForeground(null);
    }
}
