/*
 * Hands out externally supplied ReactCellView instances as list rows instead of inflating its own,
 * keeping them in a cached list and moving each one to a used list when the adapter takes it. The
 * adapter's item count stays at zero until recycleCellView has cached at least one cell, and from
 * then on it follows dataSize. View types come from a map keyed by position strings. Optional
 * header indices drive a StickyHeaderDecoration that calls back into the adapter to create and
 * bind header cells. Scrolling to an off-screen cell takes two steps: scrollToCell sets moveState,
 * and ScrollListener aligns the target's top on the next scroll callback.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.velreren.qyreact.utils.RnLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义的Recycler视图，对原RecyclerView部分功能重写
 */
public class ReactRecyclerView extends RecyclerView {
    private static String TAG = "ReactRecyclerView";

    /**
     * Created once in the constructor; every item count change and header or view-type update goes
     * through it.
     */
    private final CellAdapter adapter;
    /**
     * Count set by setDataSize; it reaches the adapter only through updateItemCount, so it has no
     * effect while the cache is empty.
     */
    private int dataSize;
    /**
     * Default height given to type 0 cells that have no positive height of their own.
     */
    private int cellViewHeight;
    /**
     * Cells available to the adapter. popCachedView takes from index 0, which is also where
     * prependCachedView inserts header cells.
     */
    private List<View> cachedViews = new ArrayList<>();
    private List<View> usedViews = new ArrayList<>();
    /**
     * Caps the size of cachedViews and sets the pool's maximum recycled views per type; a value of
     * 0 means no cell is ever cached.
     */
    private int recyclerSize;
    /**
     * Last positive height seen per view type, applied when popCachedView retypes a cell; get
     * returns 0 for an unseen type.
     */
    private SparseIntArray cellHeights = new SparseIntArray();
    /**
     * moveState and movePos record a scroll that scrollToCell started and onScrolled must finish.
     */
    private boolean moveState = false;
    private int movePos = 0;

    private StickyHeaderDecoration headerHelper = null;

    /**
     * The adapter needs this view as its owner, so it is built after super; the scroll listener
     * supports the second step of scrollToCell.
     */
    public ReactRecyclerView(Context context) {
        super(context);
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new CellItemAnimator());
        adapter = new CellAdapter(this);
        setAdapter(adapter);
        addOnScrollListener(new ScrollListener(this));
    }

    /**
     * The adapter only sees dataSize once a cell is cached; before that a non-zero count would
     * make onCreateViewHolder build fresh cells and log an error. Each call ends in
     * notifyDataSetChanged through setItemCount.
     */
    private void updateItemCount() {
        if (cachedViews != null && cachedViews.size() > 0) {
            adapter.setItemCount(dataSize);
        }
    }

    private int getCellViewHeight() {
        return cellViewHeight;
    }

    /**
     * Works in two passes. The first looks for a cell of the same type already bound to this
     * position (-1 means it was never bound). The second scans from the end for any cell of that
     * type. For example, with cache [A(type 1, pos 5), B(type 1, pos -1)], a request for type 1 at
     * position 7 finds nothing in the first pass and takes B in the second.
     */
    private View findCachedView(int viewType, int position) {
        if (cachedViews.size() == 0) {
            return null;
        }
        View view = null;
        //查找和viewType相同，并且位置相同的view
        int size = cachedViews.size();
        for (int i = 0; i < size; ++i) {
            ReactCellView cellView = (ReactCellView) cachedViews.get(i);
            if (cellView.getViewType() == viewType && cellView.getPosition() != -1 && cellView.getPosition() == position) {
                view = cachedViews.get(i);
                cachedViews.remove(i);
                break;
            }
        }
        //查找和viewType相同，但是随便一个view
        if (view == null) {
            // size held the count, so it is decremented to become the last index.
            size--;
            while (size >= 0) {
                ReactCellView cellView = (ReactCellView) cachedViews.get(size);
                if (cellView.getViewType() == viewType) {
                    view = cachedViews.get(size);
                    cachedViews.remove(size);
                    break;
                }
                size--;
            }
        }

        if (view != null) {
            usedViews.add(view);
        }
        return view;
    }

    /**
     * 重设所有view
     */
    public void resetAllViews() {
        super.removeAllViews();
        adapter.setItemCount(0);
        cachedViews.clear();
        usedViews.clear();
    }

    public int getMovePos() {
        return movePos;
    }

    public boolean getMoveState() {
        return moveState;
    }

    /**
     * Returns a new list with cached cells first, then used ones, so the caller can change it
     * without touching internal state.
     */
    public List<View> getRecycleViews() {
        List<View> views = new ArrayList<>();
        views.addAll(cachedViews);
        views.addAll(usedViews);
        return views;
    }

    /**
     * 需要刷新对应cell的高度
     * @param viewHeight    新的高度(原生的像素单位)
     * @param viewPosition  cell的位置
     */
    public void refreshCellHeight(int viewHeight, int viewPosition) {
        //只看可见的位置
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisiblePostion = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
        if (viewPosition < firstVisiblePostion || viewPosition > lastVisiblePostion) {
            //aimPosition的cellView不再屏幕中，不需要调用相应的刷新
            return;
        }
        //根据屏幕中的位置关系，找到相应的view
        int index = viewPosition - firstVisiblePostion;
        // Children follow adapter order starting at the first visible item; for example, first
        // visible 10 and position 12 give child index 2.
        ReactCellView cellView = (ReactCellView) getChildAt(index);
        // Rebinds every row only when the cell's laid-out height differs from the new one.
        if (cellView.getHeight() != viewHeight) {
            //刷新列表
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws decorations only while the list is idle and only when the position is the current
     * sticky header's.
     */
    void checkStickyHeader(int position) {
        if (headerHelper != null && getScrollState() == SCROLL_STATE_IDLE) {
            int headerIndex = headerHelper.getHeaderPosition();
            if (headerIndex == position) {
                invalidateItemDecorations();
            }
        }
    }

    /**
     * Three cases. A target at or above the first visible item is handled by scrollToPosition. A
     * visible target, for example position 6 with items 4–9 visible, is child 2, and scrolling by
     * its top moves it to the top edge. A target below the visible range only gets scrolled into
     * view, so moveState asks onScrolled to align it.
     */
    public void scrollToCell(int position) {
        movePos = position;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisiblePostion = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisiblePostion) {// 划到第一个之前
            scrollToPosition(position);
        } else if (position <= lastVisiblePosition) {// 划在顶部和底部之间
            int index = position - firstVisiblePostion;
            View cellView = getChildAt(index);
            int top = cellView.getTop();
            scrollBy(0, top);
        } else {// 划到最后一个之后
            //在可见列表中没找到，则先滚到相应位置，等待onScrolled中再滚动
            scrollToPosition(position);
            moveState = true;
        }
    }

    /**
     * Unlike addCachedView, this ignores recyclerSize. Moving the cell from usedViews to the front
     * of the cache makes it the next one popCachedView returns.
     */
    void prependCachedView(View view) {
        if (view == null) {
            return;
        }
        if (cachedViews == null) {
            cachedViews = new ArrayList<>();
        }
        usedViews.remove(view);
        cachedViews.add(0, view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When the list takes over the touch, React Native is told that a native gesture started.
        boolean ret = super.onInterceptTouchEvent(e);
        if (ret) {
            NativeGestureUtil.notifyNativeGestureStarted(this, e);
        }
        return ret;
    }


    /**
     * The posted runnable re-measures only if the given view is still attached when it runs.
     */
    public void requestRelayout(View react) {
        super.requestLayout();

        post(new RelayoutRunnable(react));
    }

    @Override
    public void requestLayout() {
        // 立即重新measure和layout
        super.requestLayout();

        // On the next main-loop turn, forces an exact measure and layout with the current bounds,
        // so changes in children are laid out without waiting for a parent pass.
        post(new Runnable() {
            @Override
            public void run() {
                measure(
                        MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * setCellViewHeight and setDataSize both go through updateItemCount, so either can be called
     * first.
     */
    void setCellViewHeight(int height) {
        cellViewHeight = height;
        updateItemCount();
    }

    void setDataSize(int size) {
        dataSize = size;
        updateItemCount();
    }

    /**
     * The decoration is added once; later calls only replace the header indices.
     */
    public void setHeaderInfo(ReadableArray headerIndices) {
        adapter.setHeaderIndices(headerIndices);
        if (headerHelper == null) {
            headerHelper = new StickyHeaderDecoration(
                    this, adapter);
            addItemDecoration(headerHelper);
        }
    }

    public void setMoveState(boolean state) {
        moveState = state;
    }

    /**
     * Must be set to a non-negative value before recycleCellView is called, which throws
     * otherwise.
     */
    void setRecyclerSize(int recyclerSize) {
        this.recyclerSize = recyclerSize;
    }

    public void setViewTypeInfo(ReadableMap viewTypes) {
        adapter.setViewTypes(viewTypes);
    }

    /**
     * Takes the front cell whatever its type and retypes it. Its height comes from cellHeights,
     * which is 0 for a type never recycled with a height.
     */
    private View popCachedView(int viewType) {
        if (cachedViews.size() == 0) {
            return null;
        }
        ReactCellView view = (ReactCellView) cachedViews.remove(0);
        //重置viewType
        view.setViewType(viewType);
        view.setCellViewHeight(cellHeights.get(viewType));
        usedViews.add(view);
        return view;
    }

    /**
     * 加入一个cellView至可循环列表中，超过recyclerSize时不加入
     * @param view
     */
    private void addCachedView(ReactCellView view) {
        if (cachedViews == null) {
            cachedViews = new ArrayList<>();
        }
        // Cells beyond capacity are dropped without notice; only type 0 cells without a height get
        // the default.
        if (cachedViews.size() >= recyclerSize) {
            return;
        }
        cachedViews.add(view);
        if (view.getCellViewHeight() <= 0 && view.getViewType() == 0) {
            view.setCellViewHeight(cellViewHeight);
        }
    }

    /**
     * Returns the first cell of the type in cache order and moves it to usedViews.
     */
    private View findCachedViewOfType(int viewType) {
        if (cachedViews.size() == 0) {
            return null;
        }
        int size = cachedViews.size();
        for (int i = 0; i < size; ++i) {
            ReactCellView view = (ReactCellView) cachedViews.get(i);
            if (view.getViewType() == viewType) {
                view = (ReactCellView) cachedViews.remove(i);
                usedViews.add(view);
                return view;
            }
        }
        return null;
    }

    /**
     * The height is recorded in cellHeights even when addCachedView drops the cell because the
     * cache is full.
     */
    void recycleCellView(View view) {
        if (!(view instanceof ReactCellView)) {
            throw new IllegalViewOperationException("ReactRecyclerView must be used with ReactCellView");
        }
        if (recyclerSize < 0) {
            throw new IllegalArgumentException("props 'recyclerSize' is illegal!");
        }
        ReactCellView cellView = (ReactCellView) view;
        int cellViewHeight = cellView.getCellViewHeight();
        if (cellViewHeight > 0) {
            cellHeights.put(cellView.getViewType(), cellViewHeight);
        }
        addCachedView(cellView);
        updateItemCount();
        // Keeps RecyclerView's own pool for this type at the same capacity as the cache.
        getRecycledViewPool().setMaxRecycledViews(cellView.getViewType(), recyclerSize);
    }

    private static class CellViewHolder extends ViewHolder {
        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class CellAdapter extends Adapter<CellViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {
        
        private int itemCount = 0;
        private ReadableMap viewTypes;
        private ReadableArray headerIndices;
        /**
         * Maps each header position to its index in headerIndices, so isHeader can answer without
         * a scan.
         */
        private Map headerIndexMap;
        private ReactRecyclerView owner;

        public void setViewTypes(ReadableMap viewTypes) {
            this.viewTypes = viewTypes;
        }

        /**
         * Takes the first entry in array order that is greater than position, which gives the next
         * header only if the indices are ascending. For example, [0, 10, 25] with position 10
         * gives 25. The created cell is bound and moved back to the front of the cache, so a later
         * request for it finds it first.
         */
        @Override
        public void onHeaderPositionChanged(int position) {
            // 取第一个位于position之后的header
            int newHeaderIndex = -1;
            for (int i = 0, size = headerIndices.size(); i < size; ++i) {
                int headerIndex = headerIndices.getInt(i);
                if (headerIndex > position) {
                    newHeaderIndex = headerIndex;
                    break;
                }
            }
            if (newHeaderIndex >= 0) {
                ReactCellView view = (ReactCellView) createHeaderView(newHeaderIndex);
                bindHeaderView(view, newHeaderIndex);
                owner.prependCachedView(view);
            }
        }

        @Override
        public int getHeaderPositionForItem(int itemPosition) {
            int headerPosition = -1;
            for (int i = headerIndices.size() - 1; i >= 0; --i) {
                int headerIndex = headerIndices.getInt(i);
                if (headerIndex <= itemPosition) {
                    headerPosition = headerIndex;
                    break;
                }
            }
            return headerPosition;
        }

        public void setItemCount(int count) {
            itemCount = count;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Keys are decimal position strings; a missing map or key gives type 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (viewTypes == null) {
                return 0;
            }
            String key = String.valueOf(position);
            if (viewTypes.hasKey(key)) {
                return viewTypes.getInt(key);
            }
            return 0;
        }

        @Override
        public boolean isHeader(int itemPosition) {
            if (headerIndexMap == null) {
                return false;
            }
            // itemPosition is boxed to Integer, matching the keys that setHeaderIndices inserts.
            return headerIndexMap.containsKey(itemPosition);
        }

        private CellAdapter(ReactRecyclerView owner) {
            this.owner = owner;
        }

        /**
         * A null array leaves the previous map in place.
         */
        public void setHeaderIndices(ReadableArray headerIndices) {
            this.headerIndices = headerIndices;
            if (this.headerIndices != null) {
                if (headerIndexMap == null) {
                    headerIndexMap = new HashMap();
                } else {
                    headerIndexMap.clear();
                }
                for (int i = 0, size = this.headerIndices.size(); i < size; ++i) {
                    int headerIndex = headerIndices.getInt(i);
                    headerIndexMap.put(headerIndex, i);
                }
            }
        }

        /**
         * Tries a cached cell of the same type first, then any cached cell retyped by
         * popCachedView, and only then builds a new cell. A new cell is built on the base context
         * when the owner's context is a ContextThemeWrapper.
         */
        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = owner.findCachedViewOfType(viewType);
            if (view == null) {
                view = owner.popCachedView(viewType);
                if (view == null) {
                    //缓存中没有可用的cell view时新建
                    RnLogger.error(TAG,
                            "recycler cell view is not enough, view type:", viewType);
                    Context context = owner.getContext();
                    if (context instanceof ContextThemeWrapper) {
                        context = ((ContextThemeWrapper) context).getBaseContext();
                    }
                    ReactCellView cellView = new ReactCellView(context);
                    if (viewType == 0) {
                        cellView.setCellViewHeight(owner.getCellViewHeight());
                    }
                    view = cellView;
                }
            }
            return new CellViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CellViewHolder holder, int position) {
            View view = holder.itemView;
            if (view instanceof ReactCellView) {
                ReactCellView cellView = (ReactCellView) view;
                // Rows send 0 as the second argument; bindHeaderView sends 1 for header cells.
                cellView.dispatchCellEvent(position, 0);
                // Repeats the default height here because a retyped or pooled cell may still have
                // no height.
                if (cellView.getCellViewHeight() <= 0 && getItemViewType(position) == 0) {
                    cellView.setCellViewHeight(owner.getCellViewHeight());
                }
            }
        }

        @Override
        public View createHeaderView(int position) {
            int viewType = getItemViewType(position);
            View view = owner.findCachedView(viewType, position);
            if (view == null) {
                view = owner.popCachedView(viewType);
                if (view == null) {
                    FLog.e(TAG, "recycler cell view is not enough, view type:", viewType);
                    ReactCellView cellView = new ReactCellView(owner.getContext());
                    view = cellView;
                }
            }

            return view;
        }

        @Override
        public void bindHeaderView(View view, int position) {
            ReactCellView cellView = (ReactCellView) view;
            cellView.dispatchCellEvent(position, 1);
            // Records the position so findCachedView can hand this same cell back for this header
            // later.
            cellView.setPosition(position);
        }
    }
    
    private class RelayoutRunnable implements Runnable {
        private View view;

        public RelayoutRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Skips the pass if the view was detached before the runnable ran.
            if (view.getParent() != null) {
                measure(
                        MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        }
    }

    private static final class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * A weak reference, so the listener does not keep the list alive.
         */
        WeakReference<ReactRecyclerView> hostRef;

        public ScrollListener(ReactRecyclerView reactRecyclerView) {
            hostRef = new WeakReference<>(reactRecyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ReactRecyclerView host = hostRef.get();
            if (host == null) return;
            // Clears the flag before scrolling, so the scrollBy below, which fires onScrolled
            // again, does not repeat the alignment.
            if (host.getMoveState()) {
                host.setMoveState(false);
                LinearLayoutManager layoutManager = (LinearLayoutManager) host.getLayoutManager();
                int pos = host.getMovePos() - layoutManager.findFirstVisibleItemPosition();
                // The target may still be outside the laid-out children; in that case no alignment
                // is done and the flag stays cleared.
                if (pos >= 0 && pos < host.getChildCount()) {
                    int top = host.getChildAt(pos).getTop();
                    host.scrollBy(0, top);
                }
            }
        }
    }
}
