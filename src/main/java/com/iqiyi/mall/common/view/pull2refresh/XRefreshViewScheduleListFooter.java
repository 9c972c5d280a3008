/*
 * Load-more footer that inflates its layout into itself and shows a progress bar only while
 * loading. The refresh-state callbacks switch the bar's visibility. show keeps a showing flag but
 * leaves the view's visibility unchanged, so isShowing reports that flag and nothing else. The
 * footer height comes from the last measure pass.
 */
package com.iqiyi.mall.common.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.view.pull2refresh.callback.IFooterCallBack;

public class XRefreshViewScheduleListFooter extends LinearLayout implements IFooterCallBack {
    private Context mContext;
    /**
     * Starts true, so isShowing is true before any show call.
     */
    private boolean showing = true;

    private View mProgressBar;

    public XRefreshViewScheduleListFooter(Context context) {
        super(context);
        initView(context);
    }

    public XRefreshViewScheduleListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater lf = LayoutInflater.from(mContext);
        ViewGroup moreView = (ViewGroup) lf.inflate(R.layout.xrefreshview_schedule_list_footer, this);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The lookup runs against the inflated root, which is this layout, so every later state
        // callback depends on the layout containing this id.
        mProgressBar = moreView.findViewById(R.id.xrefreshview_footer_progressbar);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the view has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {

    }

    @Override
    public void show(boolean show) {
        // Repeated calls with the same value return early, so only a real change updates the flag.
        if (show == showing) {
            return;
        }
        showing = show;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateRefreshing() {
        // Only the refreshing state shows the bar; every other state hides it.
        mProgressBar.setVisibility(VISIBLE);
        show(true);
    }

    @Override
    public void onReleaseToLoadMore() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        mProgressBar.setVisibility(GONE);
    }
    @Override
    public void onStateComplete() {
        mProgressBar.setVisibility(GONE);
    }
}
