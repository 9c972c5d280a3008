package com.iqiyi.iqmall.views.photodraweeview;

import android.view.View;

/** A single tap on a {@link PhotoDraweeView}, at view coordinates. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
