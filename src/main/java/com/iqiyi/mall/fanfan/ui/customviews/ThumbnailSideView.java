/*
 * Shows a vertical, scrollable list of thumbnails and keeps one item selected. The list instance
 * mData is handed to the adapter once, and setData and deleteContentByID change it in place before
 * notifying that adapter. A tap reported by the adapter goes to the outside listener, then selects
 * and scrolls to that item. Deleting an item moves the selection to the nearest item that remains.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.base.adapter.RecyclerItemDecoration;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowseConent;
import com.iqiyi.mall.fanfan.adapter.ThumbnailAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailSideView extends LinearLayout {
    protected ThumbnailAdapter mAdapter;
    protected List<BrowseConent> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;

    private OnItemSelectListener onItemSelectListener;

    public ThumbnailSideView(Context context) {
        this(context, null, 0);
    }

    public ThumbnailSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and added later by addView, so the inflated root
        // becomes this layout's single child.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.view_thumb_side_view, this, false);
        mRecyclerView = inflate.findViewById(R.id.recyclerView);
        mAdapter = new ThumbnailAdapter(getContext(), mData);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(DeviceUtil.dip2px(10f), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemSelectListener(new ThumbnailAdapter.OnThumbnailSelectListener() {
            @Override
            public void onItemSelect(int index) {
                // Only when a listener is set does a tap select and scroll the item.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(index);
                    smoothScrollToPosition(index);
                }
            }
        });
        addView(inflate);
    }

    /**
     * Scrolls so the target is shown. A target before the first or after the last attached child
     * uses the list's own scroll to position. A visible target is scrolled by its top minus its
     * height, leaving it one item-height below the top: a child with top 300 and height 100
     * scrolls by 200 and ends with its top at 100.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // Turns the adapter position into a child index, since attached children follow each
            // other in order from firstItem.
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int height = mRecyclerView.getChildAt(movePosition).getHeight();
                mRecyclerView.smoothScrollBy(0, mRecyclerView.getChildAt(movePosition).getTop() - height);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Returns how many items remain. An empty or null id matches nothing, and only the first match
     * is removed. The selection stays at the same index, or steps back one if the last item was
     * removed: with 3 items, deleting index 2 leaves 2 and selects 1. On an exception the count is
     * still returned.
     */
    public int deleteContentByID(String id) {
        try {
            for (int i = 0; i < mData.size(); i++) {
                if (!TextUtils.isEmpty(id) && id.equals(mData.get(i).id)) {
                    mData.remove(i);
                    mAdapter.notifyItemRemoved(i);
                    if (!mData.isEmpty()) {
                        if (i < mData.size()) {
                            mAdapter.selectItem(i);
                        } else {
                            mAdapter.selectItem(i - 1);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mData.size();
    }

    public void setData(List<BrowseConent> data) {
        // The elements are copied into the shared list, so later changes to the caller's list
        // don't reach the view.
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    /**
     * Selects and scrolls without calling the outside listener.
     */
    public void smoothScrollToPosition(int position) {
        if (mAdapter != null) {
            mAdapter.selectItem(position);
        }
        smoothMoveToPosition(mRecyclerView, position);
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
