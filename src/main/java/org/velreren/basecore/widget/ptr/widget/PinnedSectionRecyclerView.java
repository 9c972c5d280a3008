/*
 * Extends RecyclerView so a StickyHeaderDecorator can pin section headers. The view forwards
 * scrolling, whole-data adapter changes, layout, drawing, touches and invalidation to that helper.
 * It also implements ListViewAccessor, so the helper can ask for positions, padding, item views
 * and pinned flags through ListView-style calls. Each constructor runs init after all field
 * initializers, so the scroll listener is registered and the helper attached only once both exist.
 * The overridden methods check pinnedHelper for null because, in Java, any of them run by the
 * superclass constructor would see that field still unassigned.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionReporter;
import org.velreren.basecore.widget.list.sticky.StickyHeaderDecorator;
import org.velreren.basecore.widget.list.scroll.RecyclerPositions;
import org.velreren.basecore.widget.ptr.internal.ListViewAccessor;
import org.velreren.basecore.widget.ptr.internal.PinnedSectionAdapter;

/**
 * RecyclerView which supports pinned section headers.
 */
public class PinnedSectionRecyclerView extends RecyclerView implements ListViewAccessor {

    /**
     * Pinned header decoration helper
     */
    private final StickyHeaderDecorator pinnedHelper = new StickyHeaderDecorator(this, this);

    public PinnedSectionRecyclerView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs last in each constructor; the listener fields it uses are declared after pinnedHelper
     * but are still assigned before any constructor body runs.
     */
    private void init() {
        this.addOnScrollListener(scrollListener);
        this.pinnedHelper.attach();
    }

    /**
     * Only the whole-data onChanged callback refreshes the header; range notifications such as
     * item inserts use the observer's default methods and trigger no refresh.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            pinnedHelper.refresh();
        }
    };


    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // On every scroll the helper gets the first visible position and the visible count,
            // from which it works out the header to pin.
            int firstVisibleItem = RecyclerPositions.getFirstVisiblePosition(recyclerView);
            int visibleItemCount = RecyclerPositions.getVisibleItemCount(recyclerView);
            pinnedHelper.onScroll(firstVisibleItem, visibleItemCount);
        }
    };

    @Override
    public boolean isItemPinned(int position) {
        Adapter adapter = getAdapter();
        // Adapters that do not implement PinnedSectionAdapter never pin anything, and a null
        // adapter fails the instanceof check, giving false.
        return adapter instanceof PinnedSectionAdapter && ((PinnedSectionAdapter) adapter).isItemPinned(position);
    }

    /**
     * Forwards layout to the decor helper and reports null pointer errors thrown during layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
            if (pinnedHelper != null) {
                // Runs after super.onLayout, so the helper sees the children as placed in this
                // pass.
                pinnedHelper.onLayout(changed, l, t, r, b);
            }
        } catch (NullPointerException ex) {
            // A null pointer from either layout step is logged and reported with the page info,
            // adapter class and context class; release builds then return normally, while debug
            // builds rethrow it.
            DebugLog.log("PinnedSectionRecyclerView", "PinnedSectionRecyclerView error: " + ex.getMessage());
            Adapter adapter = getAdapter();
            Context context = getContext();
            // pageInfo stays null unless setPageInfo was called, and the report text then reads
            // "pageInfo=null".
            ExceptionReporter.report(ex, "PinnedSectionRecyclerView", "PinnedSectionRecyclerView", "1", " ptr pageInfo=" + pageInfo +
                    " adapter: " + (adapter != null ? adapter.getClass().getName() : "null") + " context: " + (context != null ? context.getClass().getName() : "null "));
            if (DebugLog.isDebug()) {
                throw ex;
            }
        }
    }

    /**
     * Refreshes the pinned header after the state has been restored.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Posting defers the refresh to a later turn of the UI thread's message queue, after super
        // has applied the restored state.
        post(new Runnable() {
            @Override
            public void run() {
                if (pinnedHelper != null) {
                    pinnedHelper.refresh();
                }
            }
        });
    }


    /**
     * Draw decor view independently from scrollbars above all.
     *
     * @param canvas canvas to draw on
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHelper != null) {
            // Drawn after super.dispatchDraw, so the pinned header lies on top of every child
            // view.
            pinnedHelper.drawHeader(canvas);
        }
    }

    /**
     * Delegate touch events to decor helper first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper consumes an event, super never sees it, so the list underneath neither
        // scrolls nor clicks for it.
        return (pinnedHelper != null && pinnedHelper.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    /**
     * Delegate invalidate events to decor helper
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (pinnedHelper != null) {
            // Keeps the pinned header redrawn whenever the list itself is invalidated.
            pinnedHelper.invalidateHeader();
        }
    }


    /**
     * Delegate postInvalidate events to decor helper
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();
        if (pinnedHelper != null) {
            // Same as invalidate, for the variant that may be called off the UI thread.
            pinnedHelper.postInvalidateHeader();
        }
    }

    /**
     * Moves the data set observer to the new adapter and resets the pinned header
     * when the adapter changes.
     *
     * @param adapter list adapter
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering before registering means that passing the same adapter again does not
            // register adapterObserver twice; RecyclerView's observable rejects a double
            // registration with an IllegalStateException.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        // The header is dismissed only when a different adapter, or null, replaces the current
        // one, and this happens before super.setAdapter swaps the data.
        if (oldAdapter != adapter && pinnedHelper != null) {
            pinnedHelper.dismissHeader();
        }

        super.setAdapter(adapter);
    }

    /**
     * Uses match-parent width when a linear layout manager is set.
     *
     * @return generated default layout parameters
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        ViewGroup.LayoutParams params = super.generateDefaultLayoutParams();
        // With a LinearLayoutManager, item views created without their own layout params fill the
        // list's width instead of wrapping their content.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return params;
    }


    @Override
    public int getFirstVisiblePosition() {
        return RecyclerPositions.getFirstVisiblePosition(this);
    }

    @Override
    public int getItemCount() {
        // Item count, id and view type each fall back to 0 when no adapter is set, so the helper
        // can query before an adapter arrives.
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getItemId(position);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getItemViewType(position);
        }
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return RecyclerPositions.getLastVisiblePosition(this);
    }

    @Override
    public int getListPaddingBottom() {
        // RecyclerView has no separate list padding, so the view's own padding is reported.
        return getPaddingBottom();
    }

    @Override
    public int getListPaddingLeft() {
        return getPaddingLeft();
    }

    @Override
    public int getListPaddingRight() {
        return getPaddingRight();
    }

    @Override
    public int getListPaddingTop() {
        return getPaddingTop();
    }

    @Override
    public SectionIndexer getSectionIndexer() {
        // The adapter is exposed as a section indexer only when it implements SectionIndexer.
        if (getAdapter() instanceof SectionIndexer) {
            return (SectionIndexer) getAdapter();
        } else {
            return null;
        }

    }

    @Override
    public View getVisibleChild(int position) {
        // The argument is an index into the children the layout manager currently holds, not an
        // adapter position.
        if (getLayoutManager() != null) {
            return getLayoutManager().getChildAt(position);
        } else {
            return null;
        }
    }

    @Override
    public boolean isEmpty() {
        // getItemCount already returns 0 for a null adapter; the first check only short-circuits.
        return getAdapter() == null || getItemCount() == 0;
    }

    @Override
    public boolean isPinnedSectionEnabled() {
        Adapter adapter = getAdapter();
        return adapter instanceof PinnedSectionAdapter && ((PinnedSectionAdapter) adapter).isPinnedSectionEnabled();
    }

    @Override
    public View getItemView(int position, View convertView) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            // Builds a fresh holder of that position's view type and binds it, so the returned
            // view is not attached to this list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(this, adapter.getItemViewType(position));
            if (holder != null) {
                adapter.bindViewHolder(holder, position);
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    public void dispatchTouch(MotionEvent mEvent) {
        // Calls RecyclerView's own dispatch directly, skipping the helper's onTouchEvent in the
        // dispatchTouchEvent override.
        super.dispatchTouchEvent(mEvent);
    }

    @Override
    public boolean onItemClicked(View view, int position, long id) {
        // A null view counts as not handled; otherwise the result is whether the view had a click
        // listener to run.
        return view != null && view.performClick();
    }

    /**
     * Read only when building the layout crash report.
     */
    private String pageInfo = null;

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }
}
