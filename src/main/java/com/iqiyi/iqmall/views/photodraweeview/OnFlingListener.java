package com.iqiyi.iqmall.views.photodraweeview;

import android.view.MotionEvent;

/** A fling on a {@link PhotoDraweeView} that is not zoomed in; true if it was handled. */
public interface OnFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
