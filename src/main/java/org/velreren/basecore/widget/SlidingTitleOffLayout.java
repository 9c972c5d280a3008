/*
 * Variant of the sliding layout that starts the downward dismiss drag only when the gesture began
 * inside the bounds of the view set through setCanScrollView. isTitleTouched runs that hit test on
 * ACTION_DOWN, keeps returning its result during moves, and clears it on up or cancel.
 * Interception needs both that flag and the slop check before it takes over the gesture; the
 * inherited onTouchEvent then drives the drag.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingTitleOffLayout extends SlidingOffLayout {
    public SlidingTitleOffLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTitleOffLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The hit test uses strict comparisons, so a touch exactly on an edge does not count. On
     * ACTION_MOVE the stored result is returned without rechecking, so calling this twice for one
     * event gives the same answer.
     */
    protected boolean isTitleTouched(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                titleTouched = false;
                downY = event.getY();
                if (canScrollView != null && canScrollView.getTop() < event.getY() && canScrollView.getBottom() > event.getY()
                        && canScrollView.getLeft() < event.getX() && canScrollView.getRight() > event.getX()) {
                    titleTouched = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                return titleTouched;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                titleTouched = false;
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouchState();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    if (ev.getPointerId(i) == activePointerId) {
                        float deltaY = ev.getY(i) - downY;
                        boolean titleTouched = isTitleTouched(ev);

                        if (deltaY > touchSlop && titleTouched) {
                            dragState = 1;
                            dragHelper.captureChildView(contentView, activePointerId);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            default:
                break;
        }

        // On ACTION_DOWN this call is what records the hit test. The helper receives events only
        // for gestures that began on that view.
        boolean titleTouched = isTitleTouched(ev);
        if (titleTouched) {
            dragHelper.shouldInterceptTouchEvent(ev);
        }

        // True only once the drag has been captured for a gesture that began on that view.
        return titleTouched && dragState == 1;
    }
}
