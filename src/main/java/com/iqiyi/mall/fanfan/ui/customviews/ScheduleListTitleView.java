/*
 * Header for a star's schedule list. It shows the idol name, fan group name, fan count, a status
 * button, and a news icon with a red dot. showTitle fills the texts from a StarInfo and writes the
 * certification flag, name and avatar into the UserInfoGetter singleton. It then picks the
 * button's look and click action from buttonStatus. Button clicks are wrapped by LoginClickGuard
 * and forwarded to the host's TitleViewListener, while the news icon opens the star news popup and
 * hides the red dot.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.ui.activity.starnews.StarNewsPopupHelper;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;

public class ScheduleListTitleView extends LinearLayout {

    protected TextView mIdolNameTv;
    protected TextView mFansNameTv;
    protected TextView mFansCountTv;
    protected TextView mStatusTv;

    protected ImageView mRedDotIv;

    private ImageView mStarNewsIv;

    /**
     * Codes compared against StarInfo.buttonStatus. Any other value leaves the button's appearance
     * and enabled state as they already were.
     */
    protected static final String STATUS_ADD_FANS_TEAM = "1";
    protected static final String STATUS_NOT_GUARD = "2";
    protected static final String STATUS_ALREADY_GUARD = "3";

    /**
     * Constructors chain to the three-argument form, so init runs exactly once.
     */
    public ScheduleListTitleView(Context context) {
        this(context, null);
    }

    public ScheduleListTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleListTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without attaching and then added, so the title layout becomes this
        // LinearLayout's single child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_tab_home_title, this, false);
        mIdolNameTv = view.findViewById(R.id.tv_idol_name);
        mFansNameTv = view.findViewById(R.id.tv_fans_name);
        mFansCountTv = view.findViewById(R.id.tv_fans_count);
        mStatusTv = view.findViewById(R.id.tv_status);
        mStarNewsIv = view.findViewById(R.id.iv_star_news);
        mRedDotIv = view.findViewById(R.id.iv_red_dot);
        addView(view);
    }

    public void hideNewsRedDot() {
        if (mRedDotIv != null) {
            mRedDotIv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Switches the status button between a gray, disabled already-guarded look and the enabled
     * guard look. A disabled view receives no clicks, so the guard callback cannot fire once
     * isGuard is true.
     */
    public void setGuardStar(boolean isGuard) {

        if (isGuard) {
            mStatusTv.setBackgroundResource(R.drawable.shape_rectangle_gray_stroke_bg);
            mStatusTv.setTextColor(getContext().getResources().getColor(R.color.color_light_gray));
            mStatusTv.setText(R.string.already_guard);
            mStatusTv.setEnabled(false);
        } else {
            mStatusTv.setBackgroundResource(R.drawable.shape_back2idol_btn_bg);
            mStatusTv.setTextColor(getContext().getResources().getColor(R.color.c20));
            mStatusTv.setText(R.string.guard);
            mStatusTv.setEnabled(true);
        }
    }

    public interface TitleViewListener {
        void addFansTeamCallback(String starId);
        void addGuardStarCallback(String starId);
    }

    /**
     * The join-fan-team path checks this listener for null, but the guard path calls it directly.
     * A listener must therefore be set before a guard click can happen.
     */
    private TitleViewListener addTitleViewListener;

    public void setTitleViewListener(TitleViewListener listener) {
        this.addTitleViewListener = listener;
    }

    public void showNewsRedDot() {
        if (mRedDotIv != null) {
            mRedDotIv.setVisibility(VISIBLE);
        }
    }


    /**
     * The anonymous listeners capture starInfo and read buttonStatus at click time. Calling
     * showTitle again replaces both listeners.
     */
    public void showTitle(final StarInfo starInfo) {
        mIdolNameTv.setText(starInfo.name);
        mFansNameTv.setText(starInfo.fansGroupName);
        mFansCountTv.setText(starInfo.fansNum);
        // Writes to the shared UserInfoGetter singleton on every call, so the most recently shown
        // star overwrites earlier values.
        UserInfoGetter.getInstance().setFansCertified(starInfo.isFansCertified());
        UserInfoGetter.getInstance().setStarName(starInfo.name);
        LoginClickGuard.setLoginClickListener(mStatusTv, new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the two actionable statuses trigger a callback. The already-guarded state
                // disables the button, and any other status makes a click do nothing.
                if (STATUS_ADD_FANS_TEAM.equals(starInfo.buttonStatus)) {
                    if (addTitleViewListener != null) {
                        addTitleViewListener.addFansTeamCallback(starInfo.starId);
                    }

                } else if (STATUS_NOT_GUARD.equals(starInfo.buttonStatus)) {
                    addTitleViewListener.addGuardStarCallback(starInfo.starId);
                }
            }
        });

        // The join-fan-team look reuses the same enabled background and color as the guard button,
        // with a different label.
        if (STATUS_ADD_FANS_TEAM.equals(starInfo.buttonStatus)) {
            mStatusTv.setBackgroundResource(R.drawable.shape_back2idol_btn_bg);
            mStatusTv.setTextColor(getContext().getResources().getColor(R.color.c20));
            mStatusTv.setText(R.string.add_fans_team);
            mStatusTv.setEnabled(true);
        } else if (STATUS_NOT_GUARD.equals(starInfo.buttonStatus)) {
            setGuardStar(false);
        } else if (STATUS_ALREADY_GUARD.equals(starInfo.buttonStatus)) {
            setGuardStar(true);
        }

        // Opening the news also hides the red dot, and it stays hidden until showNewsRedDot is
        // called again.
        mStarNewsIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StarNewsPopupHelper.openStarNews(getContext(), starInfo.starId, true);
                hideNewsRedDot();
            }
        });
        UserInfoGetter.getInstance().setStarIcon(starInfo.avatar);

    }
}
