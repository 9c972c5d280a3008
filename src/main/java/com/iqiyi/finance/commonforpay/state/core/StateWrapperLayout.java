package com.iqiyi.finance.commonforpay.state.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Takes the place of a page's content container: holds the content and, over it, the view of the
 * page state that PageStateHelper shows (one at a time).
 */
public class StateWrapperLayout extends FrameLayout {

    private View stateView;

    public StateWrapperLayout(Context context) {
        super(context);
    }

    public StateWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void wrapContentView(View contentView) {
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showStateView(View view) {
        clearStateView();
        stateView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void clearStateView() {
        if (stateView != null) {
            removeView(stateView);
            stateView = null;
        }
    }
}
