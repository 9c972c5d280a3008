/*
 * Builds a page state that shows a spinning loader under a title bar and can turn it into a result
 * view. createView inflates the layout once, caches it in rootLayout, sets a
 * LoadingSpinnerDrawable as the loading image's background and passes the root to the optional
 * view callback. onShow and onHide start and stop the spinner. showResult fills the title bar and
 * texts and asks the spinner for its FAILED figure. The spinner's listener records the mode it
 * reports, which isStateLoading and isStateResult read.
 */
package com.iqiyi.finance.commonforpay.state.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.finance.commonforpay.R;
import com.iqiyi.finance.commonforpay.callback.ViewCallback;
import com.iqiyi.finance.commonforpay.state.core.PageState;
import com.iqiyi.finance.commonforpay.state.core.PageStateHelper;
import com.iqiyi.finance.commonforpay.state.loading.spinner.LoadingSpinnerDrawable;

/**
 * loading&result类型页面状态类
 */
public class LoadingStateView implements PageState {

    /**
     * These views are null until createView runs, and showResult writes to all of them.
     */
    private ImageView topLeftImage;
    private ImageView loadingImage;
    private TextView titleText;
    private TextView topRightText;
    private TextView loadingText;

    private RelativeLayout titleLayout;

    private FrameLayout rootLayout;
    public ViewCallback<FrameLayout> viewCallback;

    /**
     * The spinner is made in inflateLayout, so onShow, onHide and showResult need createView to
     * have run first.
     */
    private LoadingSpinnerDrawable spinner;
    /**
     * This value is read as a color resource id, with 0 or less meaning the default resource, and
     * it only affects a spinner created after it is set.
     */
    private int loadingColor;

    //当前页面动画状态值
    private int stateType = -1;

    /**
     * The layout is inflated without attaching it to viewGroup, and the spinner's colors are read
     * here, once.
     */
    private FrameLayout inflateLayout(Context context, ViewGroup viewGroup) {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.f_lay_loading_result_state, viewGroup, false);
        titleLayout = frameLayout.findViewById(R.id.title_rel);
        topLeftImage = frameLayout.findViewById(R.id.top_left_img);
        titleText = frameLayout.findViewById(R.id.title_tv);
        topRightText = frameLayout.findViewById(R.id.top_right_tv);
        loadingImage = frameLayout.findViewById(R.id.img_loading);
        loadingImage.setBackgroundDrawable(createSpinner(context));
        loadingText = frameLayout.findViewById(R.id.tv_loading);

        return frameLayout;
    }


    public boolean isStateLoading() {
        // stateType holds the from mode of the spinner's latest callback, and it is -1 before any
        // callback.
        return stateType == LoadingSpinnerDrawable.PROGRESS;
    }

    public boolean isStateResult() {
        return stateType == LoadingSpinnerDrawable.FAILED;
    }

    @Override
    public String getStateName() {
        return "default_state_loading";
    }

    @Override
    public View createView(Context context, ViewGroup viewGroup) {
        // Later calls return the cached root even for another context, so the view callback runs
        // only once.
        if (rootLayout != null) {
            return rootLayout;
        }

        rootLayout = inflateLayout(context, viewGroup);
        if (viewCallback != null) {
            viewCallback.accept(rootLayout);
        }

        return rootLayout;
    }

    /**
     * 设置loading动画颜色
     *
     * @param color 颜色
     */
    public void setLoadingColor(int color) {
        this.loadingColor = color;
    }

    private LoadingSpinnerDrawable createSpinner(Context context) {
        spinner = new LoadingSpinnerDrawable();
        // A positive value goes to getColor as a resource id, and every mode gets the same color,
        // so the arc keeps its color when the result appears.
        int colorRes = loadingColor <= 0 ? R.color.f_color_default_loading_color : loadingColor;
        spinner.setColorForMode(LoadingSpinnerDrawable.PROGRESS, ContextCompat.getColor(context, colorRes));
        spinner.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.f_dimen_default_loading_width));
        spinner.setColorForMode(LoadingSpinnerDrawable.FAILED, ContextCompat.getColor(context, colorRes));
        spinner.setColorForMode(LoadingSpinnerDrawable.SUCCESS, ContextCompat.getColor(context, colorRes));
        spinner.setStateChangeListener(new LoadingSpinnerDrawable.StateChangeListener() {
            @Override
            public void onStateChanged(int from, int to, boolean animated) {
                // This stores the spinner's mode (from), not the event code (to).
                stateType = from;
            }
        });
        return spinner;
    }

    /**
     * 获取最外面的 root 布局
     *
     * @return root 布局
     */
    public FrameLayout getRootView() {
        return rootLayout;
    }

    @Override
    public void onHide(PageStateHelper helper) {
        // Stopping also resets the spinner to IDLE.
        if (spinner.isRunning()) {
            spinner.stop();
        }
    }

    /**
     * 用来设置处理view的回调
     */
    public void setViewCallback(ViewCallback<FrameLayout> viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * 展示result
     *
     * @param resultTitle       result标题
     * @param result            右上角文字
     * @param desc              result描述
     * @param topRightClickHandle top-right事件监听
     */
    public void showResult(String resultTitle, String result, String desc, View.OnClickListener topRightClickHandle) {
        titleLayout.setVisibility(View.VISIBLE);
        topLeftImage.setVisibility(View.GONE);
        titleText.setText(resultTitle);
        topRightText.setText(result);
        loadingText.setText(desc);
        topRightText.setOnClickListener(topRightClickHandle);
        // From PROGRESS the spinner catches up and then draws its FAILED figure; from IDLE it
        // first rotates with FAILED queued.
        spinner.transitionTo(LoadingSpinnerDrawable.FAILED);
    }

    @Override
    public void onShow(PageStateHelper helper) {
        // With no bounds yet, the start request waits until the drawable is laid out.
        if (!spinner.isRunning()) {
            spinner.start();
        }
    }
}
