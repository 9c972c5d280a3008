/*
 * Pull-to-refresh header with a 22dp white circular loader centred at the top, revealed as the
 * user pulls. The refresh threshold equals the loader's height, so pulling the loader's own height
 * arms a refresh. On each position change, the loader's visible height follows the pull. Once the
 * pull passes the loader's height, the loader moves down so its bottom edge stays at the edge of
 * the exposed area.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;

public class HeaderRankTopicNormal extends SimplePtrUICallbackView {
    protected CircleLoadingView loadingView;
    protected final int offsetToRefresh;
    protected final int width;
    protected final int height;
    protected final int paddingVertical;
    protected float baseTranslation = 0f;

    public HeaderRankTopicNormal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderRankTopicNormal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        width =  DensityUtils.dpToPx(context, 22);
        // With no vertical padding, the height equals the width and also becomes the refresh
        // threshold; at density 3 that is 66px for all three.
        paddingVertical = 0;
        height = width + paddingVertical * 2;
        offsetToRefresh = height;
        initView(context);
    }

    protected void initView(Context context) {
        loadingView = new CircleLoadingView(context);
        loadingView.setPaddingVertical(paddingVertical);
        loadingView.setHeaderThresh(height);
        loadingView.setLoadingColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(loadingView, layoutParams);
    }

    @Override
    public void onReset() {
        // Does not call super.onReset; it only hides the loader's drawing and stops its spin.
        loadingView.setVisibleHeight(0);
        loadingView.stopAnimation();
    }

    @Override
    public void bindLayout(PtrAbstractLayout biz, PositionIndicator indicator) {
        super.bindLayout(biz, indicator);
        indicator.setPullRefreshHeight(offsetToRefresh);
    }

    protected float getMoreTranslation() {
        // Hook for subclasses; here it adds nothing to baseTranslation.
        return baseTranslation + 0f;
    }

    @Override
    public void onStatusChanged(boolean alreadyBeginRefresh, PtrAbstractLayout.PtrStatus currentStatus) {
        int currentPos = indicator.getCurrentPos();
        // startAnimation is called on every position update once the pull has left the start.
        if (indicator.hasMovedFromStart()) {
            loadingView.startAnimation();
        }
        loadingView.setVisibleHeight(currentPos);
        // With a 100px pull and a 66px loader, translationY becomes 34 and the loader sits at the
        // pull edge. Shorter pulls leave it at baseTranslation.
        if (currentPos > loadingView.getHeight()) {
            loadingView.setTranslationY(currentPos - loadingView.getHeight() + getMoreTranslation());
        } else {
            loadingView.setTranslationY(baseTranslation);
        }
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView.setVisibleHeight(0);
    }

    public void setAnimColor(int color){
        loadingView.setLoadingColor(color);
    }
}
