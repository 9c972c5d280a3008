/*
 * Button view that loads the user's star icon into an avatar and switches among a loading spinner,
 * a text label and a finish animation. showFinishAnim runs a fixed timeline built on DELAY. The
 * avatar slides left and fades in over 500 ms, and the label fades back in with the thanks text at
 * 500 ms. The optional listener is called at 2000 ms. Callers toggle the spinner with showLoading
 * and hideLoading and query it with isLoading.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;

public class AddScheduleButton extends LinearLayout {

    /**
     * Milliseconds. This value is both animation lengths and the label delay, and four times it is
     * the finish callback delay.
     */
    private static final int DELAY = 500;
    private SimpleDraweeView mAvatorSdv;
    private TextView mFinishTv;
    private ProgressBar mProgressBar;

    public AddScheduleButton(Context context) {
        this(context, null);
    }

    public AddScheduleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddScheduleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated without attaching and then added, so its root becomes this
        // LinearLayout's single child.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.btn_add_schedule, this, false);

        mAvatorSdv = v.findViewById(R.id.sdv_avator);
        // The star icon is read once, at construction.
        String starIcon = UserInfoGetter.getInstance().getStarIcon();
        FrescoUtil.loadingImage(mAvatorSdv, starIcon);
        mFinishTv = v.findViewById(R.id.tv_finish);
        mProgressBar = v.findViewById(R.id.progressbar);
        addView(v);
    }

    public String getText() {
        // Returns an empty string when the label view was not found.
        return mFinishTv != null ? mFinishTv.getText().toString() : "";
    }

    public void hideLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public boolean isLoading() {
        return mProgressBar.getVisibility() == VISIBLE;
    }

    public void setText(String text) {
        if (mFinishTv != null) {
            mFinishTv.setText(text);
        }
    }

    /**
     * Unlike setText(String), this overload also makes the label visible, which undoes the
     * INVISIBLE set by showFinishAnim.
     */
    public void setText(int res) {
        if (mFinishTv != null) {
            mFinishTv.setVisibility(VISIBLE);
            mFinishTv.setText(getContext().getString(res));
        }
    }

    public void showFinishAnim(final OnFinishListener listener) {
        mFinishTv.setVisibility(INVISIBLE);
        mProgressBar.setVisibility(GONE);
        mAvatorSdv.setVisibility(VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        // The offset is the distance from the avatar's left edge to a point 3 dp inside its
        // parent, so the slide ends there; getLeft needs a completed layout. For example, a left
        // of 120 px with 3 dp as 9 px gives 111, a move from 0 to -111.
        int offset = mAvatorSdv.getLeft() - DeviceUtil.dip2px(3);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -offset, 0, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        animationSet.addAnimation(translateAnimation);
        // Keeps the avatar at its moved, fully opaque end state after the 500 ms set ends instead
        // of snapping back.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(DELAY);
        mAvatorSdv.startAnimation(animationSet);
        // This runs when the avatar's slide ends, so the thanks text then fades in over a further
        // 500 ms.
        mFinishTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFinishTv.setVisibility(VISIBLE);
                mFinishTv.setText(R.string.tks_for_you);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(DELAY);
                mFinishTv.setAnimation(alphaAnimation);
            }
        }, DELAY);
        // Fires at 2000 ms, one second after the text fade has ended.
        if (listener != null) {
            mFinishTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            }, DELAY * 4);
        }
    }

    public void showLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(VISIBLE);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
