/*
 * VIP home header with two modes. Without a second message it defers to the inherited position
 * handling. With one, the pull passes through three zones: below 110dp the loader fades in, up to
 * 116dp it stays visible, and beyond that the loader hides while a title with a down arrow fades
 * in. Each prepare raises the refresh threshold to 110dp, and starting a refresh centres the
 * loader within that height.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.widget.R;

public class VipHomeHeaderView extends HeaderWithSkin {

    private LinearLayout contentLayout;
    private TextView titleView;
    private ImageView arrowView;
    private int startOffset;
    private int endOffset;
    private boolean secondMessageMode;
    private String secondMessage;

    public VipHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thresholds are read after super returns because the inherited constructor already ran
        // initView; anything there would still see zero offsets.
        readThresholds(context);
    }

    public VipHomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readThresholds(context);
    }

    private void initChildViews(Context context) {
        titleView = new TextView(context);
        titleView.setId(R.id.txt);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // White at 0xb3 alpha, about 70% opacity.
        titleView.setTextColor(0xb3ffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleView.setIncludeFontPadding(false);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.arrow_down_vip);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(titleView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtils.dpToPx(12f);
        params.height = DensityUtils.dpToPx(12f);
        params.topMargin = DensityUtils.dpToPx(3f);
        contentLayout.addView(arrowView, params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dpToPx(38f);
        addView(contentLayout, layoutParams);
        // Kept hidden until the pull passes endOffset in second-message mode.
        contentLayout.setVisibility(INVISIBLE);
    }

    private void readThresholds(Context context) {
        startOffset = DensityUtils.dpToPx(context, 110f);
        endOffset = DensityUtils.dpToPx(context, 116f);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        initChildViews(context);
        // The loader was added by super.initView before the content layout, so it is brought to
        // the front to stay above it.
        loadingView.bringToFront();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Replaces the threshold set in bindLayout each time a pull is prepared.
        indicator.setPullRefreshHeight(startOffset);
        loadingView.setTranslationY(0);
        loadingView.setAlpha(1);
        loadingView.startAnimation();
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        loadingView.setVisibility(VISIBLE);
        // Centres the loader in the refresh height plus getMoreTranslation(). At density 3 that is
        // (330 - 156) / 2 = 87px before the extra.
        loadingView.setTranslationY((indicator.getPullRefreshHeight() - loadingView.getHeight()) / 2.0F + getMoreTranslation());
        loadingView.startAnimation();
        loadingView.setAlpha(1f);
    }

    @Override
    public void onStatusChanged(boolean alreadyBeginRefresh, PtrAbstractLayout.PtrStatus currentStatus) {
        // An empty or null second message keeps the inherited behaviour entirely.
        if (!secondMessageMode) {
            super.onStatusChanged(alreadyBeginRefresh, currentStatus);
            return;
        }
        int currentPos = indicator.getCurrentPos();
        if (currentPos < startOffset) {
            loadingView.setVisibility(VISIBLE);
            // Fades in with the pull: 165px of a 330px startOffset gives alpha 0.5.
            loadingView.setAlpha((float) (currentPos) / startOffset);
            contentLayout.setAlpha(0);
            contentLayout.setVisibility(GONE);
            // Positions the hidden content so its bottom meets the pull edge plus the extra
            // translation.
            contentLayout.setTranslationY(currentPos - contentLayout.getHeight() + getMoreTranslation());
        } else if (currentPos < endOffset) {
            contentLayout.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            if (alreadyBeginRefresh) {
                // During a refresh the loader fades from 1 at 110dp to 0 at 116dp. At density 3,
                // with start 330 and end 348, position 339 gives 0.5.
                loadingView.setAlpha((float) (endOffset - currentPos) / (endOffset - startOffset));
            } else {
                loadingView.setAlpha(1f);
            }
        } else {
            loadingView.setVisibility(INVISIBLE);
            titleView.setText(secondMessage);
            contentLayout.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            arrowView.setVisibility(VISIBLE);
            // Rises from 0 at endOffset to 1 at 120dp and keeps growing past that. At density 3,
            // position 354 gives (354 - 348) / (360 - 348) = 0.5.
            float alpha = (float) (currentPos - endOffset) / (DensityUtils.dpToPx(120f) - endOffset);
            contentLayout.setAlpha(alpha);
            titleView.setAlpha(alpha);
            arrowView.setAlpha(alpha);
        }

        if (indicator.hasMovedFromStart()) {
            loadingView.startAnimation();
        }
        // Unlike the parent, the visible height is fixed at 300px instead of following the pull.
        final float heightLoadingView = 300;
        loadingView.setVisibleHeight((int) heightLoadingView);
        if (currentPos > loadingView.getHeight()) {
            loadingView.setTranslationY(currentPos - loadingView.getHeight() + getMoreTranslation());
        } else {
            loadingView.setTranslationY(baseTranslation);
        }
        invalidate();
    }

    public void setSecondMessage(String secondMessage) {
        this.secondMessage = secondMessage;
        // Setting a null or empty message switches the mode off.
        this.secondMessageMode = !TextUtils.isEmpty(secondMessage);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
}
