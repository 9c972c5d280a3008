/*
 * Builds a banner in code: a full-size RecyclerView driven by a BannerLayoutManager, with a row of
 * dot views over its bottom edge. setAdapter hands the item count to the manager as its real count
 * and makes one dot per item. The manager's selected-page callback then lights the dot for that
 * position, white for the selected one and gray for the rest.
 */
package com.iqiyi.mall.common.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.view.banner.layoutmanager.BannerLayoutManager;

/**
 * A banner strip: a RecyclerView paged by BannerLayoutManager, with optional dots for the pages.
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final RecyclerView mRecyclerView;
    private final LinearLayout mIndicator;
    private final BannerLayoutManager mLayoutManager;
    private boolean mShowIndicator = true;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        // Orientation 0 makes the manager horizontal, and it starts at page 0.
        mLayoutManager = new BannerLayoutManager(context, 0, 0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(mIndicator, lp);
        mLayoutManager.setOnSelectedViewListener(new BannerLayoutManager.OnSelectedViewListener() {
            @Override
            public void onSelectedView(View view, int position) {
                selectIndicator(position);
            }
        });
    }

    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
        mIndicator.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
        // The count is read once here; items added later get no dots and no new real count until
        // setAdapter is called again.
        int count = adapter == null ? 0 : adapter.getItemCount();
        mLayoutManager.setRealcount(count);
        mIndicator.removeAllViews();
        // Dots are 6dp squares with half a dot of space on each side and a full dot's height above
        // and below.
        int size = DeviceUtil.dip2px(getContext(), 6);
        // When indicators are hidden no dots are created, so showing them later displays nothing
        // until the next setAdapter.
        for (int i = 0; i < count && mShowIndicator; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            mIndicator.addView(dot, lp);
        }
        selectIndicator(0);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }
}
