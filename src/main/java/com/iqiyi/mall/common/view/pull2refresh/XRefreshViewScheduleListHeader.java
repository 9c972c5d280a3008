/*
 * Pull-to-refresh header that scrubs through an 11-frame image sequence while it is dragged, then
 * plays a looping drawable animation while refreshing. onHeaderMove maps the drag fraction to a
 * frame and passes the move on to an optional OnHeaderMoveListener. startLoadingAnim sets
 * isStateReady so that drag frames cannot overwrite the running animation, and stopLoadingAnim
 * clears it. The white variant swaps both the frame set and the animation drawable.
 */
package com.iqiyi.mall.common.view.pull2refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.view.pull2refresh.callback.IHeaderCallBack;

public class XRefreshViewScheduleListHeader extends LinearLayout implements IHeaderCallBack {
    private ImageView mLoadingIv;
    private AnimationDrawable mLoadingAnim;
    /**
     * Set only while the loading animation is running, between startLoadingAnim and
     * stopLoadingAnim; while set, onHeaderMove ignores drags entirely.
     */
    private boolean isStateReady = false;
    private boolean showWhiteLoading = false;

    private int[] HEADER_LOADING_IDS = {R.mipmap.ffs_sgline_refresh000,R.mipmap.ffs_sgline_refresh001,
            R.mipmap.ffs_sgline_refresh002,R.mipmap.ffs_sgline_refresh003,R.mipmap.ffs_sgline_refresh004,
            R.mipmap.ffs_sgline_refresh005,R.mipmap.ffs_sgline_refresh006,R.mipmap.ffs_sgline_refresh007,
            R.mipmap.ffs_sgline_refresh008,R.mipmap.ffs_sgline_refresh009,R.mipmap.ffs_sgline_refresh010};



    /**
     * Has the same 11 entries as HEADER_LOADING_IDS, so an index checked against that array is
     * also valid here.
     */
    private int[] HEADER_WHITE_LOADING_IDS = {R.mipmap.ffs_header_refresh_white_000,R.mipmap.ffs_header_refresh_white_001,
            R.mipmap.ffs_header_refresh_white_002,R.mipmap.ffs_header_refresh_white_003,R.mipmap.ffs_header_refresh_white_004,
            R.mipmap.ffs_header_refresh_white_005,R.mipmap.ffs_header_refresh_white_006,R.mipmap.ffs_header_refresh_white_007,
            R.mipmap.ffs_header_refresh_white_008,R.mipmap.ffs_header_refresh_white_009,R.mipmap.ffs_header_refresh_white_010};


    public XRefreshViewScheduleListHeader(Context context) {
        this(context, false);
    }

    public XRefreshViewScheduleListHeader(Context context, boolean showWhiteLoading) {
        super(context);
        this.showWhiteLoading = showWhiteLoading;
        initView(context);
    }

    public XRefreshViewScheduleListHeader(Context context, boolean showWhiteLoading, OnHeaderMoveListener headerMoveListener) {
        this(context, showWhiteLoading);
        this.headerMoveListener = headerMoveListener;
    }

    /**
     * The XML constructor always uses the normal frames and sets no move listener.
     */
    public XRefreshViewScheduleListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater lf = LayoutInflater.from(context);
        ViewGroup headView = (ViewGroup) lf.inflate(R.layout.xrefreshview_schedule_list_header, this);
        mLoadingIv = (ImageView) headView.findViewById(R.id.iv_loading);
    }

    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onHeaderMove(double offset, int offsetX, int offsetY) {
        if (isStateReady) {
            return;
        }
        // Worked example with 11 frames: offset 0 gives index 1, 0.5 gives 6, and 0.95 gives 10.
        // Offset 1.0 or more gives 11, which fails the bound check, so the last frame stays. Index
        // 0 appears only for offset -0.1 or lower.
        int tempHeadImgIndex = (int)(offset * (HEADER_LOADING_IDS.length - 1)) + 1;
        if(tempHeadImgIndex >= 0 && tempHeadImgIndex <= HEADER_LOADING_IDS.length - 1){
            mLoadingIv.setBackgroundResource(showWhiteLoading ? HEADER_WHITE_LOADING_IDS[tempHeadImgIndex] : HEADER_LOADING_IDS[tempHeadImgIndex]);
        }
        // This is skipped during loading because of the early return above.
        if (headerMoveListener != null)
            headerMoveListener.onHeaderMove(offset, offsetX, offsetY);
    }


    @Override
    public void onStateNormal() {

    }

    @Override
    public void onStateReady() {
    }

    @Override
    public void onStateRefreshing() {
        startLoadingAnim();
    }

    @Override
    public void onStateFinish(boolean success) {
        stopLoadingAnim();
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }

    public void startLoadingAnim(){
        isStateReady = true;
        mLoadingIv.setBackgroundResource(showWhiteLoading ? R.drawable.xrefreshview_schedule_list_white_headerview : R.drawable.xrefreshview_schedule_list_headerview);
        // The cast assumes both animation drawables are AnimationDrawable resources; any other
        // type throws here.
        mLoadingAnim = ((AnimationDrawable)mLoadingIv.getBackground());
        mLoadingAnim.start();
    }
    public void stopLoadingAnim(){
        // The guard makes a finish call without a prior refresh safe, and leaves an animation that
        // has already stopped untouched.
        if(mLoadingAnim != null && mLoadingAnim.isRunning() ){
            mLoadingAnim.stop();
        }
        isStateReady = false;
    }

    /**
     * Package-private and set only by the three-argument constructor; otherwise it stays null.
     */
    OnHeaderMoveListener headerMoveListener;

    public interface OnHeaderMoveListener {
        void onHeaderMove(double headHeight, int movedY, int offsetY);
    }
}
