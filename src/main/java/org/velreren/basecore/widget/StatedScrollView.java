/*
 * ScrollView that reports a scroll state and scroll amounts to its listeners. State 1 is set while
 * touch moves arrive and 2 when a fling starts. State 0 is set when the finger lifts during state
 * 1, or when a draw finds the fling has stopped. Each change is sent once, because a repeat of the
 * current state is dropped.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;

public class StatedScrollView extends ScrollView {
    private int scrollState;
    private int lastScrollY;
    private float lastTouchY;
    private ArrayList<OnScrollListener> listeners;

    public StatedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<OnScrollListener>();
    }

    public StatedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new ArrayList<OnScrollListener>();
    }

    private void dispatchStateChanged(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnScrollListener l : listeners) {
            l.onStateChanged(this, state);
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (getChildCount() > 0) {
            dispatchStateChanged(2);
            // Listeners receive the fling velocity through onScroll, not a distance.
            dispatchScroll(velocityY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fling counts as ended when two draws in a row see the same scrollY.
        if (lastScrollY == getScrollY() && scrollState == 2) {
            dispatchStateChanged(0);
        }
        lastScrollY = getScrollY();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);

        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dispatchStateChanged(1);
            // lastTouchY is set only on ACTION_DOWN, so this is the total offset from the down
            // point. A down at 100 followed by moves to 130 and 150 reports 30 and then 50.
            dispatchScroll(ev.getY() - lastTouchY);
        } else if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && scrollState == 1) {
            dispatchStateChanged(0);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        }

        return handled;
    }

    public interface OnScrollListener {
        void onScroll(float dy);

        void onStateChanged(StatedScrollView sv, int scrollState);
    }

    private void dispatchScroll(float dy) {
        for (OnScrollListener l : listeners) {
            l.onScroll(dy);
        }
    }
}
