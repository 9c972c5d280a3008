/*
 * Records the hidden state from onHiddenChanged and calls the empty onFragmentShown hook each time
 * the fragment becomes visible again.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import com.iqiyi.mall.common.base.BaseFragment;

public abstract class VisibilityAwareFragment extends BaseFragment {

    protected boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;

        if (!hidden) {
            onFragmentShown();
        }
    }

    protected void onFragmentShown() {

    }

    public void stopPlayback() {

    }
}
