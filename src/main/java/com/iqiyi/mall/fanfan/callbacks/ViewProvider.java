package com.iqiyi.mall.fanfan.callbacks;

import android.view.View;

/**
 * Lets a caller get a View without holding a reference to its owner.
 */
public interface ViewProvider {
    View getView();

    /** The view handed out; a fragment, whose getView() is its own root, gives it here instead. */
    default View provideView() {
        return getView();
    }
}
