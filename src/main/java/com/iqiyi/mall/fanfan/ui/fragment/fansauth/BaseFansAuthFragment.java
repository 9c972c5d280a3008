/*
 * Base for fan-authentication steps: keeps a category and, on attach, casts the host context to
 * Listener so a step can report closing, advancing or skipping; a host without Listener makes the
 * cast throw.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.content.Context;

import com.iqiyi.mall.common.base.BaseFragment;

public abstract class BaseFansAuthFragment extends BaseFragment {

    protected String category;

    protected Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            listener = (Listener) context;
        }
    }

    public interface Listener{
        void onAuthClosed();

        void onNextStep();

        void onSkipAuth();
    }
}
