/*
 * Extends DrawerLayout so an external GestureDetector can watch every touch before normal
 * dispatch; the calendar delegate installs its fling detector here.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class FFDrawerLayout extends DrawerLayout {

    private GestureDetector gestureDetector;

    public FFDrawerLayout(Context context) {
        this(context, null);
    }

    public FFDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FFDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes: its result is discarded and every event still reaches the
        // drawer.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }
}
