/*
 * Reads the first and last visible adapter positions from a RecyclerView's layout manager. Linear
 * managers answer directly. For staggered grids, each span reports its own position, and the code
 * takes the smallest for "first" queries and the largest for "last" queries. For other managers,
 * "first" defaults to 0 and "last" falls back to the final adapter position. The visible item
 * count is derived from the first and last visible positions.
 */
package org.velreren.basecore.widget.list.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Helpers to take position information like firstX or lastX from
 * {@link RecyclerView.LayoutManager}.
 */
public class RecyclerPositions {

    /**
     * Gets the lowest fully shown position. In a staggered grid each span reports its own first
     * fully visible item and the smallest wins, so spans reporting {4, 2, 3} give 2.
     */
    public static int getFirstCompletelyVisiblePosition(RecyclerView recyclerView) {
        int firstVisiblePosition = 0;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // The array is sized to the span count so the layout manager can fill one slot per
            // span.
            final int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
            firstVisiblePosition = minOf(layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions));
        }

        return firstVisiblePosition;
    }

    /**
     * Works like the fully visible variant, but also counts items that are only partly on screen.
     */
    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        int firstVisiblePosition = 0;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            final int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
            firstVisiblePosition = minOf(layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions));
        }

        return firstVisiblePosition;
    }

    /**
     * With a layout manager that is neither linear nor staggered, the code assumes everything up
     * to the last adapter item is visible, so 20 items give 19.
     */
    public static int getLastCompletelyVisiblePosition(RecyclerView recyclerView) {
        int lastVisiblePosition;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastCompletelyVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            final int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
            // Takes the largest per-span value, so spans reporting {7, 9, 8} give 9.
            lastVisiblePosition = maxOf(layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions));
        } else {
            lastVisiblePosition = recyclerView.getLayoutManager().getItemCount() - 1;
        }

        return lastVisiblePosition;
    }

    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        int lastVisiblePosition;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            final int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
            lastVisiblePosition = maxOf(layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions));
        } else {
            lastVisiblePosition = recyclerView.getLayoutManager().getItemCount() - 1;
        }

        return lastVisiblePosition;
    }

    /**
     * This is the layout manager's total item count, not just the items on screen.
     */
    public static int getItemCount2(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager().getItemCount();
    }

    /**
     * The range is inclusive, so first 2 and last 9 give 8. For a staggered grid it counts every
     * position between the extreme spans.
     */
    public static int getVisibleItemCount(RecyclerView recyclerView) {
        return getLastVisiblePosition(recyclerView) - getFirstVisiblePosition(recyclerView) + 1;
    }

    //------------------------------------------------------------------------

    private static int maxOf(int[] array) {
        // Starting at Integer.MIN_VALUE lets any span value replace it; an empty array would
        // return Integer.MIN_VALUE unchanged.
        int max = Integer.MIN_VALUE;
        for (int val : array) {
            max = Math.max(max, val);
        }
        return max;
    }

    private static int minOf(int[] array) {
        // Starting at Integer.MAX_VALUE lets any span value replace it; an empty array would
        // return Integer.MAX_VALUE unchanged.
        int min = Integer.MAX_VALUE;
        for (int val : array) {
            min = Math.min(min, val);
        }
        return min;
    }
}
