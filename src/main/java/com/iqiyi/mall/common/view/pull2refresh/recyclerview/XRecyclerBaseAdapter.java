/*
 * Adapter that lays out its mData items through abstract hooks and, when a custom load-more view
 * is set, adds that one view as an extra last position. Item count, view type and binding all
 * treat the footer as the position equal to the data size. Subclasses therefore index mData
 * directly and never see the footer in operatorViewHolder, and generateViewHolder gets isItem
 * false for it.
 */
package com.iqiyi.mall.common.view.pull2refresh.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with an optional load-more footer after the items. Subclasses give each item's
 * type, layout and holder; isItem is false for the footer's holder.
 */
public abstract class XRecyclerBaseAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    /** The footer's view type, apart from any item type. */
    public static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * Public and replaceable; the count reads it on every call, and a null list counts as zero
     * items.
     */
    public List<T> mData = new ArrayList<>();

    protected View customLoadMoreView;

    public XRecyclerBaseAdapter() {
    }

    public XRecyclerBaseAdapter(List<T> data) {
        mData = data;
    }

    public abstract int getAdapterItemViewType(int position);

    public abstract int getLayoutId(int viewType);

    public abstract E generateViewHolder(View itemView, int viewType, boolean isItem);

    public abstract void operatorViewHolder(E holder, int position, boolean isItem);

    /** Shows this view after the items; null removes it. */
    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        // Refreshes every row, since the item count changes by one.
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public int getAdapterItemCount() {
        return mData == null ? 0 : mData.size();
    }

    private boolean isFooter(int position) {
        // E.g. with 5 items the footer sits at position 5.
        return customLoadMoreView != null && position == getAdapterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? VIEW_TYPE_FOOTER : getAdapterItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customLoadMoreView == null ? 0 : 1);
    }

    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            // The footer is a single shared view, so it is removed from any old parent before
            // being handed to a new holder.
            if (customLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            // RecyclerView needs its own LayoutParams type on item views; the footer spans the
            // full width and wraps its height.
            customLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return generateViewHolder(customLoadMoreView, viewType, false);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return generateViewHolder(itemView, viewType, true);
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        if (isFooter(position)) {
            return;
        }
        operatorViewHolder(holder, position, true);
    }
}
