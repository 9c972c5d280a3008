/*
 * A base RecyclerView adapter over a public item list. Subclasses choose a layout per view type,
 * wrap each inflated view in a holder, and fill holders by position. onCreateViewHolder inflates
 * the chosen layout through one cached LayoutInflater and passes the view to generateViewHolder.
 * onBindViewHolder forwards directly to operatorViewHolder.
 */
package com.iqiyi.mall.common.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerBaseAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    public List<T> mData = new ArrayList<>();

    protected LayoutInflater layoutInflater;

    public RecyclerBaseAdapter() {
    }
    public RecyclerBaseAdapter(List<T> data) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // here. A null list gives zero items.
        mData = data;
    }

    public abstract int getLayoutId(int viewType);
    public abstract void operatorViewHolder(E holder, int position);

    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once, from the first parent's context, and reused for every later view type.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because RecyclerView attaches the view itself, while the parent
        // still supplies its layout params.
        return generateViewHolder(layoutInflater.inflate(getLayoutId(viewType), parent, false), viewType);
    }

    public abstract E generateViewHolder(View contentView, int viewType);

    @Override
    public int getItemCount() {
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        operatorViewHolder(holder, position);
    }


}
