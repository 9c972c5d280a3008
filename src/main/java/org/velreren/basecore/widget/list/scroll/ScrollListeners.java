/*
 * Adapts a ScrollCallback to the scroll listener interfaces of RecyclerView and ListView.
 * Scroll-state changes go straight to onViewIndexChanged. Scroll events first call the
 * view-specific callback method. If the callback's class does not implement that method, an
 * AbstractMethodError is thrown at run time, and the wrapper reports it and calls onViewScrolled
 * with (first visible, visible count, total) instead. The report flag is static, so it is shared
 * by both wrapper kinds.
 */
package org.velreren.basecore.widget.list.scroll;

import android.widget.AbsListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.velreren.basecore.util.ExceptionReporter;
import org.velreren.basecore.widget.ptr.internal.ScrollCallback;

public class ScrollListeners {

    /**
     * Once set to true by any wrapper, no wrapper created by this class sends another report; the
     * fallback call still happens on every scroll.
     */
    private static boolean loggedError = false;

    /**
     * Creates a wrapped {@link RecyclerView.OnScrollListener} that forwards to
     * {@link ScrollCallback}, falling back to the (firstX, visibleX, totalX) form.
     */
    public static RecyclerView.OnScrollListener wrapRecyclerScrollListener(
            final ScrollCallback<RecyclerView> scrollCallback) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The new scroll state is passed through unchanged as the second argument.
                scrollCallback.onViewIndexChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    scrollCallback.onRecyclerScrolled(recyclerView, dx, dy);
                } catch (AbstractMethodError e) {
                    // The callback implementation lacks this method; report once and fall back.
                    if (!loggedError) {
                        ExceptionReporter.report(e, "qypage", "wrapScrollListener", "3", null);
                        loggedError = true;
                    }
                    // The fallback derives its arguments from the layout manager: the visible
                    // count is last minus first plus one, and the total is the layout manager's
                    // item count.
                    int firstVisibleItem = RecyclerPositions.getFirstVisiblePosition(recyclerView);
                    int visibleItemCount = RecyclerPositions.getVisibleItemCount(recyclerView);
                    int totalItemCount = RecyclerPositions.getItemCount2(recyclerView);
                    scrollCallback.onViewScrolled(recyclerView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        };
    }

    public static AbsListView.OnScrollListener wrapListViewScrollListener(
            final ScrollCallback<ListView> scrollCallback, final ListView listView) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Passes the ListView captured when the wrapper was created, not the view
                    // argument of the event.
                    scrollCallback.onListScrolled(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                } catch (AbstractMethodError error) {
                    // The callback implementation lacks this method; report once and fall back.
                    if (!loggedError) {
                        ExceptionReporter.report(error, "qypage", "wrapScrollListener", "3", null);
                        loggedError = true;
                    }
                    // The fallback uses the event's own view, and is skipped when that view is not
                    // a ListView.
                    if (view instanceof ListView) {
                        scrollCallback.onViewScrolled(((ListView) view), firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports the captured ListView rather than the event's view.
                scrollCallback.onViewIndexChanged(listView, scrollState);
            }
        };
    }
}
