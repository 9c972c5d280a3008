package org.velreren.basecore.widget.ptr.internal;

/**
 * The adapter of a pull-to-refresh list: a ListAdapter (PtrSimpleListView) or a
 * RecyclerView.Adapter (PtrSimpleRecyclerView) marked as one.
 */
public interface PtrAdapter {
}
