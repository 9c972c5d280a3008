/*
 * When scrolling is disabled, both touch methods return false without calling the superclass, so
 * the view neither takes touches from its children nor scrolls by drag. Scrolling from code is not
 * affected by the flag.
 */
package com.iqiyi.iqmall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose touch scrolling can be switched off (the barrage row moves by
 * animation only).
 */
public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;

    public LockableHorizontalScrollView(Context context) {
        super(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so the superclass never sees events while scrolling is disabled.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
