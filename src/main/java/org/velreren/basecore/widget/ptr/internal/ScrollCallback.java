/*
 * Scroll notifications typed by the scrolling view: a plain view with index and offsets, an
 * AbsListView with its visible range, or a RecyclerView with deltas.
 */
package org.velreren.basecore.widget.ptr.internal;

import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollCallback<V extends View> {
    void onViewIndexChanged(V view, int index);

    @Deprecated
    void onViewScrolled(V view, int l, int t, int oldt);

    void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    void onRecyclerScrolled(RecyclerView view, int dx, int dy);
}
