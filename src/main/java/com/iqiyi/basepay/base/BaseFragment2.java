/*
 * Base class for payment fragments hosted by PayBaseActivity. It caches the host when attached and
 * forwards navigation, loading and dialog requests to it, guarding most UI calls on whether the
 * host is still usable. onStart wires the shared top back button to goBack, which pops the host's
 * back stack. showEmptyView and hideEmptyView share the emptyView field, so hiding only acts after
 * showEmptyView has found a view.
 */
package com.iqiyi.basepay.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.basepay.R;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;

public abstract class BaseFragment2 extends Fragment {

    /**
     * Set only when the host is a PayBaseActivity and stays null otherwise, which turns every
     * forwarding method here into a no-op.
     */
    protected PayBaseActivity payActivity;
    private View emptyView;
    protected Activity hostActivity;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof PayBaseActivity) {
            payActivity = (PayBaseActivity) activity;
        }
        hostActivity = activity;
        super.onAttach(activity);
    }

    /**
     * True only inside a PayBaseActivity while this fragment is added and the host is neither
     * finishing nor destroyed, so dialogs never go to a dying window.
     */
    protected boolean isActivityAlive() {

        if (payActivity == null) {
            return false;
        }

        return isAdded() && !payActivity.isFinishing() && !payActivity.isActivityDestroyed();
    }

    /**
     * Searches only this fragment's own view, so it returns null before onCreateView has produced
     * one or after that view is destroyed.
     */
    protected View findViewById(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a custom listener set earlier is replaced by the default;
        // subclasses must set their own after calling super.onStart().
        setBackClickListener(null);
    }

    protected void setBackClickListener(View.OnClickListener listener) {
        if (payActivity == null) {
            return;
        }
        // Layouts without phoneTopBack simply get no back handler.
        View topBackView = findViewById(R.id.phoneTopBack);
        if (topBackView == null) {
            return;
        }
        if (listener != null) {
            topBackView.setOnClickListener(listener);
        } else {
            topBackView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    /**
     * The host finishes the activity instead of popping when one or no back-stack entry remains.
     */
    public void goBack() {
        PayBaseActivity activity = payActivity;
        if (activity != null) {
            activity.popFragment();
        }
    }

    public void showLoadingText(String msg) {
        if (isActivityAlive()) {
            payActivity.showLoadingText(msg);
        }
    }

    public void showLoading2() {
        if (isActivityAlive()) {
            payActivity.showLoading();
        }
    }

    public void showCommonDialog(String msg, int imagResId, String animfile, int duration) {
        if (isActivityAlive()) {
            payActivity.showCommonDialog(msg, imagResId, animfile, duration);
        }
    }

    public void dismissDialogs() {
        PayBaseActivity activity = payActivity;
        if (activity != null) {
            activity.dismissDialogs();
        }
    }

    protected void showEmptyView(int container, View.OnClickListener listener) {
        if (getActivity() == null) {
            return;
        }
        // Searched in the whole activity, not just this fragment's view, and remembered for
        // hideEmptyView.
        emptyView = getActivity().findViewById(container);
        if (emptyView == null) {
            return;
        }
        emptyView.setBackgroundColor(ResourceManager.getInstance().getColor("color_vip_page_back"));
        TextView empty = (TextView) emptyView.findViewById(R.id.phoneEmptyText);
        if (empty != null) {
            // Offline shows the no-network text; online shows the generic load-failure text.
            if (!CommonUtils.isNetworkConnected((Context) getActivity())) {
                empty.setText(getString(R.string.p_loading_data_not_network));
            } else {
                empty.setText(getString(R.string.p_load_page_fail));
            }
            empty.setTextColor(ResourceManager.getInstance().getColor("color_ff8e939e_ff686b70"));
            emptyView.setVisibility(View.VISIBLE);//只有不是空的时候再显示
            emptyView.setOnClickListener(listener);
        }
        LottieAnimationView lottieAnimationView = (LottieAnimationView) emptyView.findViewById(R.id.phone_empty_img);
        // The Lottie file follows PayBaseInfoUtils.isVipLoggedIn, checked with payActivity as the
        // context: true picks the dark file, false the light one.
        if (PayBaseInfoUtils.isVipLoggedIn((Context) payActivity)) {
            lottieAnimationView.setAnimation("p_data_load_error_dark.json");
        } else {
            lottieAnimationView.setAnimation("p_data_load_error_light.json");
        }
        lottieAnimationView.playAnimation();
    }

    protected void hideEmptyView() {
        if (emptyView == null) {
            return;
        }
        // The placeholder stays as it is once the host is finishing or destroyed.
        if (isActivityAlive()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void addFragment(BaseFragment2 fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }
        PayBaseActivity activity = payActivity;
        if (activity != null) {
            activity.addFragment(fragment, addToBackStack);
        }
    }

    /**
     * Called by PayBaseActivity.onBackPressed when this is the visible top fragment; by default it
     * does nothing, so the back key has no effect there unless a subclass overrides it.
     */
    public void onBack() {

    }
}
