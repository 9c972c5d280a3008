package com.velreren.rntablayout;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * One tab of the strip, laid out by JS; its selected state follows the strip's selection.
 */
public class TabItemView extends ReactViewGroup {

    public TabItemView(Context context) {
        super(context);
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
    }

    /**
     * Redraws the tab for its current state.
     */
    public void refreshTab() {
        refreshDrawableState();
        invalidate();
    }
}
