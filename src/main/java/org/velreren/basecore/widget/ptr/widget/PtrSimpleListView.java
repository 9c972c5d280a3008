/*
 * Binds the pull-to-refresh layout to a ListView: the content is a PinnedSectionListView with
 * dividers, scrollbar, selector highlight, fading edges and overscroll turned off. The list gets a
 * single OnScrollListener. It forwards each event first to the one listener set through
 * setOnScrollListener, then to every callback added through addScrollListener, in the order they
 * were added. Position, padding and adapter queries go straight to the ListView, which
 * construction always creates, and offsetContent scrolls the list by pixels.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.widget.list.scroll.ScrollListeners;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;
import org.velreren.basecore.widget.ptr.internal.ScrollCallback;

/**
 * child listView
 */
public class PtrSimpleListView extends PtrSimpleLayout<ListView> {
    /**
     * Set through the deprecated setter; a later call replaces it.
     */
    private AbsListView.OnScrollListener userScrollListener;
    private List<AbsListView.OnScrollListener> scrollListeners;

    public PtrSimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Created lazily because addScrollListener first runs from the base class constructor, before
     * this class's field initializers; an initializer here would replace the list and drop that
     * first callback.
     */
    private void ensureScrollListeners(){
        if(scrollListeners == null){
            scrollListeners = new ArrayList<>();
        }
    }
    public PtrSimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PtrSimpleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 获取当前ListView的Adapter
     * get the current listView adapter
     * @return the listView adapter
     */
    public ListAdapter getAdapter() {
        if (contentView != null) {
            return contentView.getAdapter();
        } else {
            return null;
        }

    }

    @Override
    public int getFirstVisiblePosition() {
        return contentView.getFirstVisiblePosition();
    }

    @Override
    public PtrAdapter getIAdapter() {
        // Gives null when the list's adapter does not implement PtrAdapter.
        ListAdapter adapter = contentView.getAdapter();
        if (adapter instanceof PtrAdapter) {
            return (PtrAdapter) adapter;
        }
        return null;
    }

    @Override
    public void setIAdapter(PtrAdapter adapter) {
        // A PtrAdapter that is not a ListAdapter leaves the current adapter in place; null clears
        // it.
        if (adapter instanceof ListAdapter) {
            setAdapter((ListAdapter) adapter);
        } else if (adapter == null) {
            setAdapter(null);
        }
    }

    @Override
    public int getLastVisiblePosition() {
        return contentView.getLastVisiblePosition();
    }

    @Override
    protected int getListPaddingBottom() {
        return contentView.getListPaddingBottom();
    }

    @Override
    protected int getListPaddingLeft() {
        return contentView.getListPaddingLeft();
    }

    @Override
    protected int getListPaddingRight() {
        return contentView.getListPaddingRight();
    }

    @Override
    protected int getListPaddingTop() {
        return contentView.getListPaddingTop();
    }

    @Override
    protected boolean layoutChildren() {
        // Nothing to show means no adapter, or no child views laid out yet, so pulls are refused
        // until the list has laid out items.
        if (contentView == null || contentView.getAdapter() == null
                || contentView.getChildCount() == 0
                || contentView.getChildAt(0) == null) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isContentAtBottom() {
        // The last attached child must end within the list's height, and it must be the adapter's
        // last item. With 20 items, last visible 19 and a bottom of 790 in an 800 px list, the
        // content counts as at the bottom.
        View view = contentView.getChildAt(contentView.getChildCount() - 1);
        // 判断最后一个item的底部是否在listView的底部位置下面
        boolean lastItemVisible = (view != null) && (view.getBottom() <= contentView.getHeight());
        // 判断最后一个可见条目是否是最后一条
        boolean lastVisible = contentView.getLastVisiblePosition() == (contentView.getAdapter().getCount() - 1);
        return lastVisible && lastItemVisible;
    }

    @Override
    protected boolean isContentAtTop() {
        View child = contentView.getChildAt(0);
        // The first child must be adapter position 0 with its top at or below the list's top edge,
        // so a partly scrolled first row does not count.
        return (child != null) && (contentView.getFirstVisiblePosition() == 0) && (child.getTop() >= 0);
    }

    public void setAdapter(ListAdapter listAdapter) {
        if (contentView != null) {
            contentView.setAdapter(listAdapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (contentView != null){
            contentView.setOnItemClickListener(listener);
        }

    }

    /**
     * only first scroll listener available for others must use addScrollListener
     * @param listener the single user scroll listener
     */
    @Deprecated
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // This listener is still called first on every event; any further listeners must go
        // through addScrollListener.
        userScrollListener = listener;
    }

    @Override
    public void addScrollListener(ScrollCallback<ListView> listener){
        ensureScrollListeners();
        // Each callback is wrapped into an AbsListView.OnScrollListener tied to the content view;
        // the list of wrappers only grows.
        scrollListeners.add(ScrollListeners.wrapListViewScrollListener(listener, getContentView()));
    }

    @Override
    protected ListView createContentView(Context context) {
        ListView lv = new PinnedSectionListView(context);
        lv.setDivider(null);
        lv.setVerticalScrollBarEnabled(false);
        lv.setLayoutParams(generateDefaultLayoutParams());
        // An empty ColorDrawable is transparent, so pressed rows show no selector highlight.
        lv.setSelector(new ColorDrawable());
        lv.setScrollingCacheEnabled(false);
        lv.setFadingEdgeLength(0);
        lv.setOverScrollMode(OVER_SCROLL_NEVER);
        // The layout's own background, if any, is also given to the list.
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            lv.setBackgroundDrawable(backgroundDrawable);
        }
        // This is the ListView's only scroll listener; setting another on the list directly would
        // replace it and stop all forwarding.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if(scrollListeners != null){
                    for(AbsListView.OnScrollListener onScrollListener : scrollListeners){
                        onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
                if(scrollListeners != null){
                    for(AbsListView.OnScrollListener onScrollListener : scrollListeners){
                        onScrollListener.onScrollStateChanged(view, scrollState);
                    }
                }
            }
        });
        return lv;
    }

    @Override
    protected void offsetContent(int y) {
        // ListViewCompat scrolls the list's items by y pixels.
        ListViewCompat.scrollListBy(contentView, y);
    }
}
