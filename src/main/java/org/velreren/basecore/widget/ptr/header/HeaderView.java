/*
 * Default pull-to-refresh header: a circular loader, 22dp wide with 15dp of vertical padding,
 * centred at the top. It is revealed by the pull and armed at 52dp. initView is called from the
 * constructor after the sizes are set, so overriding subclasses can use them. On each position
 * change the loader's visible height follows the pull. Once the pull passes the loader's height,
 * the loader slides down by the excess plus getMoreTranslation().
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;

public class HeaderView extends SimplePtrUICallbackView {

    protected CircleLoadingView loadingView;
    protected int offsetToRefresh;
    protected final int width;
    protected final int height;
    protected final int paddingVertical;
    protected float baseTranslation = 0;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Pull distance in pixels that arms a refresh; it reaches the indicator in bindLayout.
        offsetToRefresh = DensityUtils.dpToPx(context, 52);
        width =  DensityUtils.dpToPx(context, 22);
        paddingVertical = DensityUtils.dpToPx(context, 15);
        // 22dp plus two 15dp pads gives 52dp, equal to the refresh threshold; at density 3 that is
        // 66 + 90 = 156px.
        height = width + paddingVertical * 2;
        initView(context);
    }


    /**
     * Protected so subclasses can add their own views before or after the loader; the order of
     * addView calls decides which child is drawn on top.
     */
    protected void initView(Context context) {
        loadingView = new CircleLoadingView(context);
        loadingView.setPaddingVertical(paddingVertical);
        loadingView.setHeaderThresh(height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(loadingView, layoutParams);
    }

    @Override
    public void onReset() {
        // Skips super.onReset and only collapses and stops the loader.
        loadingView.setVisibleHeight(0);
        loadingView.stopAnimation();
    }

    @Override
    public void bindLayout(PtrAbstractLayout biz, PositionIndicator indicator) {
        super.bindLayout(biz, indicator);
        indicator.setPullRefreshHeight(offsetToRefresh);
    }

    protected float getMoreTranslation() {
        return baseTranslation + 0f;
    }

    @Override
    public void onStatusChanged(boolean alreadyBeginRefresh, PtrAbstractLayout.PtrStatus currentStatus) {
        int currentPos = indicator.getCurrentPos();
        if (indicator.hasMovedFromStart()) {
            loadingView.startAnimation();
        }
        loadingView.setVisibleHeight(currentPos);
        // With a 200px pull and a 156px loader, translationY is 44 plus getMoreTranslation();
        // shorter pulls use baseTranslation alone.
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
        // Guards against an overriding initView that leaves loadingView unset.
        if (loadingView != null) {
            loadingView.setVisibleHeight(0);
        }
    }

    public void setAnimColor(int color){
        loadingView.setLoadingColor(color);
    }


}
