package com.iqiyi.iqmall.utils;

import android.view.View;

/**
 * Where a view sits on the screen, for the image browser's zoom-in and zoom-out animation.
 */
public class ViewUtils {

    /** A view's place on the screen: its top-left corner and size, in pixels. */
    public static class ViewInfoBean {
        public int x;
        public int y;
        public int width;
        public int height;

        public ViewInfoBean() {
        }

        public ViewInfoBean(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public static ViewInfoBean getViewLocation(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ViewInfoBean(location[0], location[1], view.getWidth(), view.getHeight());
    }
}
