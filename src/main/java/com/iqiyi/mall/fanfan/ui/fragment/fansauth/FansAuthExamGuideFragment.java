/*
 * Shows the pre-exam guide for one category. The title can name the tag, and a presenter fetches
 * how many attempts remain. The start row is enabled only while that count is positive. Tapping
 * start opens the answer screen for the category and finishes the host activity. needsRefresh
 * makes onResume fetch the count again.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

public class FansAuthExamGuideFragment extends BaseFansAuthFragment implements ResultView {

    protected View startView;
    protected FansAuthPresenter presenter;
    protected String tagValue;
    protected TextView titleText;
    protected TextView remainNumText;
    protected boolean needsRefresh = false;

    /**
     * Fields are set directly rather than through fragment arguments, so category and tagValue
     * exist only when the fragment is built here.
     */
    public static FansAuthExamGuideFragment newInstance(String category, String tagValue) {
        FansAuthExamGuideFragment examGuideFragment = new FansAuthExamGuideFragment();
        examGuideFragment.category = category;
        examGuideFragment.tagValue = tagValue;
        return examGuideFragment;
    }

    @Override
    protected void findViews(View rootView) {
        titleText = rootView.findViewById(R.id.tv_title);
        startView = rootView.findViewById(R.id.ll_start);
        remainNumText = rootView.findViewById(R.id.tv_last_num);

        // Marks the page for a refresh before routing to the answer activity with the category,
        // then finishes the current activity.
        rootView.findViewById(R.id.ll_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needsRefresh = true;
                ActivityRouter.launchActivity(context, "/app/ACTIVITY_FANS_ANSWER", category);
                getActivity().finish();
            }
        });

        // An empty or null tag leaves the layout's default title in place.
        if (!TextUtils.isEmpty(tagValue)) {
            titleText.setText(ResourceUtil.getString(R.string.fans_auth_tag4, tagValue));
        }

        presenter = new FansAuthPresenter(this);
        // The count is requested once when views are bound, and the reply arrives in onResult.
        presenter.getRemainNum(category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh stays false until start is tapped, so only resumes after that tap fetch the
        // count again.
        if (needsRefresh) {
            presenter.getRemainNum(category);
        }
    }

    @Override
    public void onResult(int requestCode, String responseCode, Object data, String message) {
        switch (requestCode) {
            // This handles the reply to the remaining-count request; any other request code is
            // ignored.
            case 2:
                if (ApiErrorUtil.isSuccess(responseCode)) {
                    if (data != null && data instanceof FansAuthRuleBean) {
                        FansAuthRuleBean ruleBean = (FansAuthRuleBean) data;
                        remainNumText.setText(ResourceUtil.getString(R.string.fans_auth_tag13, ruleBean.remianNum));
                        // The raw string is displayed as-is, but enabling uses its parsed value
                        // with 0 as the fallback. For example, "3" enables start, while "0" or a
                        // value that cannot be parsed disables it.
                        if (NumberUtils.parseInt(ruleBean.remianNum, 0) > 0) {
                            startView.setEnabled(true);
                        } else {
                            startView.setEnabled(false);
                        }
                    }
                } else {
                    // On failure the server message is shown and the start row keeps its previous
                    // enabled state.
                    ToastUtils.showText(context, message);
                }
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_fans_auth_exam_guide_page;
    }
}
