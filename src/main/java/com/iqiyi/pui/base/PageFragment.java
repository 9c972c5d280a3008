/*
 * Fragment that carries an integer page id, by which the page managers find it, and a key hook
 * that consumes nothing by default.
 */
package com.iqiyi.pui.base;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class PageFragment extends Fragment {
    private int pageId;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
