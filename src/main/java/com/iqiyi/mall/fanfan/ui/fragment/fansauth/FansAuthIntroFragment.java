/*
 * Shows the introduction page before the exam. Its title and body come from the remark stored in
 * the shared AuthFormData singleton, and a tap on the auth button is passed to the flow listener's
 * onNextStep.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;

public class FansAuthIntroFragment extends BaseFansAuthFragment {
    protected TextView titleText;
    protected TextView contentText;

    public static FansAuthIntroFragment newInstance(String category) {
        FansAuthIntroFragment introFragment = new FansAuthIntroFragment();
        introFragment.category = category;
        return introFragment;
    }

    @Override
    protected void findViews(View rootView) {
        titleText = rootView.findViewById(R.id.tv_title);
        contentText = rootView.findViewById(R.id.tv_content);
        rootView.findViewById(R.id.tv_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextStep();
            }
        });

        String remark = AuthFormData.getInstance().getRemark();
        // With no remark both texts keep their layout defaults; the button listener is already
        // attached, so the page can still advance.
        if (TextUtils.isEmpty(remark)) {
            return;
        }

        titleText.setText(ResourceUtil.getString(R.string.fans_auth_tag1, remark));
        // Only the body is cut to 30 characters. A 45-character remark appears in full in the
        // title but only its first 30 characters appear in the body.
        if (remark.length() > 30) {
            remark = remark.substring(0, 30);
        }
        contentText.setText(ResourceUtil.getString(R.string.fans_auth_tag3, remark));
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_fans_auth_guide_page;
    }
}
