/*
 * A RecyclerView view holder that keeps its item view's Context and an optional reference to its
 * owning adapter, typed as T. It offers two empty bind hooks taking an item of type E, with or
 * without its position, for subclasses to override.
 */
package com.iqiyi.mall.common.base.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T,E> extends RecyclerView.ViewHolder {
    /**
     * Set from the runtime class, so toString names the concrete subclass rather than
     * BaseViewHolder.
     */
    protected String TAG = getClass().getSimpleName();
    protected T adapter;

    protected Context mContext;

    public BaseViewHolder(View itemView){
        super(itemView);
        mContext = itemView.getContext();
    }

    public BaseViewHolder(View itemView, T adapter){
        this(itemView);
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
    }

    @Override
    public String toString() {
        return TAG + " : adapter:" + (adapter == null ? "" : adapter.getClass().getSimpleName());
    }

    public void bindViewHolder(E data) {
    }
    public void bindViewHolder(E data, int position) {
    }

}
