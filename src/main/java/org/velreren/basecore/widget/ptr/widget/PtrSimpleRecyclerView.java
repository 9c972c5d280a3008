/*
 * Binds the pull-to-refresh layout to a RecyclerView whose content is a PinnedSectionRecyclerView
 * with the overscroll effect turned off. Visible positions come from RecyclerPositions, and scroll
 * callbacks become ordinary RecyclerView scroll listeners, of which RecyclerView keeps any number.
 * Until a layout manager and a non-empty adapter are set, layoutChildren reports nothing to show
 * and both pulls are refused.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import org.velreren.basecore.widget.list.scroll.RecyclerPositions;
import org.velreren.basecore.widget.list.scroll.ScrollListeners;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;
import org.velreren.basecore.widget.ptr.internal.ScrollCallback;

public class PtrSimpleRecyclerView extends PtrSimpleLayout<RecyclerView> {
    public PtrSimpleRecyclerView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }


    public PtrSimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PtrSimpleRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        // Nested scrolling is switched on after the base setup, for every instance.
        setEnableNestedScroll(true);
    }

    @Override
    public int getFirstVisiblePosition() {
        return RecyclerPositions.getFirstVisiblePosition(contentView);
    }

    @Override
    public PtrAdapter getIAdapter() {
        // Gives null when the adapter does not implement PtrAdapter.
        RecyclerView.Adapter adapter = contentView.getAdapter();
        if (adapter instanceof PtrAdapter) {
            return (PtrAdapter) adapter;
        }
        return null;
    }

    @Override
    public void setIAdapter(PtrAdapter adapter) {
        // A PtrAdapter that is not a RecyclerView.Adapter leaves the current adapter in place;
        // null clears it.
        if (adapter instanceof RecyclerView.Adapter) {
            setAdapter((RecyclerView.Adapter) adapter);
        } else if (adapter == null) {
            setAdapter(null);
        }
    }

    @Override
    public int getLastVisiblePosition() {
        return RecyclerPositions.getLastVisiblePosition(contentView);
    }

    @Override
    protected int getListPaddingBottom() {
        // RecyclerView has no separate list padding, so the view's own padding stands in.
        return contentView.getPaddingBottom();
    }

    @Override
    protected int getListPaddingLeft() {
        return contentView.getPaddingLeft();
    }

    @Override
    protected int getListPaddingRight() {
        return contentView.getPaddingRight();
    }

    @Override
    protected int getListPaddingTop() {
        return contentView.getPaddingTop();
    }

    @Override
    protected boolean layoutChildren() {
        // Requires a layout manager and at least one adapter item.
        if (contentView == null || contentView.getLayoutManager() == null || contentView.getAdapter() == null
                || contentView.getAdapter().getItemCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isContentAtBottom() {
        // The adapter's last item must be completely visible; with 30 items, position 29 must be
        // fully on screen.
        return contentView != null && contentView.getLayoutManager() != null && contentView.getAdapter() != null &&
                RecyclerPositions.getLastCompletelyVisiblePosition(contentView) == contentView.getAdapter().getItemCount() - 1;
    }

    @Override
    protected boolean isContentAtTop() {
        // Uses the first completely visible position, so a partly hidden item 0 does not count as
        // the top.
        return contentView != null && contentView.getLayoutManager() != null &&
                RecyclerPositions.getFirstCompletelyVisiblePosition(contentView) == 0;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (contentView != null) {
            contentView.setAdapter(adapter);
        }
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        if (contentView != null) {
            contentView.setItemAnimator(animator);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (contentView != null) {
            contentView.setLayoutManager(layout);
        }
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        PinnedSectionRecyclerView rv = new PinnedSectionRecyclerView(context);
        rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rv.setLayoutParams(generateDefaultLayoutParams());
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            rv.setBackgroundDrawable(backgroundDrawable);
        }
        return rv;
    }

    @Override
    protected void offsetContent(int y) {
        // Scrolls vertically only, by y pixels.
        contentView.scrollBy(0, y);
    }

    @Override
    public void addScrollListener(ScrollCallback<RecyclerView> listener) {
        // The wrapper adapts a ScrollCallback to RecyclerView.OnScrollListener.
        RecyclerView.OnScrollListener recyclerScrollListener = ScrollListeners.wrapRecyclerScrollListener(listener);
        addRecyclerScrollListener(recyclerScrollListener);
    }

    public void addRecyclerScrollListener(RecyclerView.OnScrollListener listener){
        // Without a content view the listener is dropped.
        if(contentView != null){
            contentView.addOnScrollListener(listener);
        }
    }

}
