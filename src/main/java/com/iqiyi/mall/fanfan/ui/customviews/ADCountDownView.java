/*
 * Shows a skip countdown in whole seconds by posting itself on the view's message queue once a
 * second. Each run decrements the count and redraws it. Once the count reaches 1 or below, the end
 * listener fires and nothing more is posted. Nothing happens until start is called.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.R;

public class ADCountDownView extends FrameLayout implements Runnable {

    protected TextView secTV;
    protected long mRemainTime;

    protected OnCountdownEndListener listener = null;

    public ADCountDownView(Context context) {
        this(context, null);

    }


    public ADCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ad_count_down,
                this, true);

        secTV = findViewById(R.id.tv_sec);
    }


    @Override
    public void run() {
        updateTimeUI();
    }

    public void setOnCountDownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds are truncated to seconds. start(5000) shows 5, then 4, 3, 2 and 1 a second
     * apart, and the listener is called on showing 1. start(500) shows 0, and the next run's -1 is
     * raised to 1, so the listener fires after one second.
     */
    public void start(long millis) {
        mRemainTime = millis / 1000;
        secTV.setText(mRemainTime + " " + getContext().getString(R.string.skip));
        postDelayed(this, 1000);
    }

    protected void updateTimeUI() {
        mRemainTime--;

        if (mRemainTime < 0) {
            mRemainTime = 1;
        }

        secTV.setText(mRemainTime + " " + getContext().getString(R.string.skip));

        if (1 >= mRemainTime) {
            if (listener != null) {
                listener.onCountDownEnd();
            }
        } else {
            // Removing pending runs before posting keeps at most one tick scheduled from this
            // path.
            removeCallbacks(this);
            postDelayed(this, 1000);
        }
    }


    public interface OnCountdownEndListener {
        void onCountDownEnd();
    }
}
