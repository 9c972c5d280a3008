/*
 * Rotates banner cards inside a frame that holds two stacked item views, swapping which one is in
 * front every five seconds. setItems builds views for the first two cards. start arms a one-shot
 * Timer, whose background thread calls swapBanner. swapBanner posts to the UI thread to push the
 * front view to the back, refill it with the next card and rearm the timer. Detaching from the
 * window cancels the timer, and reattaching restarts it if start had been called.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleDetailBanner extends FrameLayout {

    /**
     * Banner type value for which the video icon is shown.
     */
    private static final String CATEGORY_VODEO = "2";
    private Context mContext;
    private View mTopBannerLayout;
    private View mBottomBannerLayout;
    /**
     * After start and after each swap, this is the position of the card loaded into the hidden
     * back view. With three cards it goes 1, 2, 0, 1.
     */
    private int mCurrentBannerIndex = 0;
    private List<ScheduleItem.Banner> mCardList;
    /**
     * The pending one-shot timer, or null while detached. swapBanner checks it for null, which
     * lets a detach break the rotation chain.
     */
    private Timer mTimer;
    /**
     * Set by start so onAttachedToWindow knows to resume rotation after a detach.
     */
    private boolean mStarted;
    OnBannerClickListener onBannerClickListener;

    public ScheduleDetailBanner(Context context) {
        super(context);
        mContext = context;
    }

    public ScheduleDetailBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleDetailBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View createItemView(ScheduleItem.Banner card) {
        // Inflated against this frame to get layout params, but not attached; callers add the view
        // themselves.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_schedule_detail_banner_image, this, false);
        initBanner(itemView, card);
        return itemView;
    }

    private void initBanner(View itemView, ScheduleItem.Banner card) {
        SimpleDraweeView sdvImpage = itemView.findViewById(R.id.sdv_banner_image);
        FrescoUtil.loadingImage(sdvImpage, card.url);
        ImageView ivVideo  =itemView.findViewById(R.id.ic_video);
        if (CATEGORY_VODEO.equals(card.type)) {//视频类的，显示图标
            ivVideo.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between video and non-video cards.
            ivVideo.setVisibility(INVISIBLE);
        }

        // The listener captures this card. Because a swap reuses a view by re-running initBanner,
        // it replaces the old listener with one for the new card.
        sdvImpage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBannerClickListener != null){
                    onBannerClickListener.onBannerClick(card);
                }
            }
        });
    }

    private void startCountDownTimer() {

        // Cancels any earlier timer so only one swap is ever pending. schedule with a single delay
        // fires once, so rotation continues only because swapBanner calls back into this method.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                swapBanner();
            }
        }, 5000);

    }

    private void swapBanner() {

        // Runs on the timer thread and wraps around with the modulo. The increment happens before
        // the modulo is taken.
        mCurrentBannerIndex = ++mCurrentBannerIndex % mCardList.size();
        // Child reordering must happen on the UI thread, so the work is posted through one of the
        // banner views.
        mTopBannerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Child 1 is the front view, drawn last. Re-adding it at index 0 puts it behind
                // and exposes the card that was waiting underneath.
                removeViewAt(1);
                addView(mTopBannerLayout, 0);
                View topLayout = mTopBannerLayout;
                mTopBannerLayout = mBottomBannerLayout;
                mBottomBannerLayout = topLayout;
                ScheduleItem.Banner card = mCardList.get(mCurrentBannerIndex);
                // The view that is now hidden is reloaded with the next card, ready for the
                // following swap.
                initBanner(mBottomBannerLayout, card);
                // If the view was detached in the meantime, mTimer is null and rotation stops here
                // until it is reattached.
                if (mTimer != null) {
                    startCountDownTimer();
                }

            }
        });


    }


    public void setItems(List<ScheduleItem.Banner> cardList) {
        // A null or empty list leaves the banner untouched.
        if (cardList == null || cardList.size() == 0) {
            return;
        }
        mCardList = cardList;
        mTopBannerLayout = createItemView(cardList.get(0));
        // With a single card only the front view exists, and start will refuse to rotate.
        if (cardList != null && cardList.size() >= 2) {
            //提前加入第二个卡片
            mBottomBannerLayout = createItemView(mCardList.get(1));
            addView(mBottomBannerLayout);
        }
        // Added last so it sits above the back view and is the card shown first.
        addView(mTopBannerLayout);

    }

    public void setOnBannerClickListener(OnBannerClickListener listener){
        onBannerClickListener = listener;
    }


    public void start() {
        if (mCardList == null || mCardList.size() < 2) {
            return;
        }
        mCurrentBannerIndex = 1;
        // Since start requires at least two cards, this is always 1. It marks card 1 as the one
        // already loaded in the back view.
        mCurrentBannerIndex = 1 % mCardList.size();
        mStarted = true;
        startCountDownTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when start was called and a detach cleared the timer, so no second timer
        // is ever created.
        if (mStarted && mTimer == null) {
            startCountDownTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnBannerClickListener{
        void onBannerClick(ScheduleItem.Banner banner);
    }
}
