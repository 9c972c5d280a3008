/*
 * Extends the React Native view pager manager so that decor views can sit beside the pages as
 * children. Decor views are those whose class carries ViewPager.DecorView, such as the tab strip.
 * React sees one combined index space. For each pager the manager records which indexes were decor
 * views and adds those directly to the pager with top or bottom gravity. Page indexes are shifted
 * down by the number of decor indexes before them. Lookups list pages first and decor views after
 * them, and page commands are mirrored to the tab strip.
 */
package com.velreren.rntablayout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.views.viewpager.ReactViewPager;
import com.facebook.react.views.viewpager.ReactViewPagerManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TabViewPagerManager extends ReactViewPagerManager {

    protected static final String REACT_CLASS = "TabViewPager";

    /**
     * Keyed by the pager's React tag. Each set holds React-side child indexes that were decor
     * views.
     */
    private Map<Integer, Set<Integer>> lastDecorViewIndexesMap = new HashMap<>();

    /**
     * Shared by every pager this manager handles. It turns true once any TabLayoutView has been
     * added.
     */
    private boolean hasTabLayout = false;

    private Set<Integer> getLastDecorViewIndexes(ReactViewPager parent) {
        int key = parent.getId();
        Set<Integer> lastDecorViewIndexes = lastDecorViewIndexesMap.get(key);
        if (lastDecorViewIndexes == null) {
            lastDecorViewIndexes = new HashSet<>();
            lastDecorViewIndexesMap.put(key, lastDecorViewIndexes);
        }
        return lastDecorViewIndexes;
    }

    public static boolean isDecorView(final View child) {
        // Checks the annotation on the child's runtime class, so subclasses qualify only if they
        // carry it themselves.
        return child.getClass().getAnnotation(ViewPager.DecorView.class) != null;
    }

    int getAdapterViewCount(ReactViewPager parent) {
        return super.getChildCount(parent);
    }

    @Override
    public void addView(ReactViewPager parent, View child, int index) {
        Set<Integer> lastDecorViewIndexes = getLastDecorViewIndexes(parent);
        if (isDecorView(child)) {
            lastDecorViewIndexes.add(index);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            // Keeps a positive preset height and otherwise wraps the content.
            if (params != null && params.height > 0) {
                lp.height = params.height;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // A decor view at React index 0 docks to the top, and one at any other index docks to
            // the bottom.
            if (index == 0) {
                lp.gravity = Gravity.TOP;
            } else {
                lp.gravity = Gravity.BOTTOM;
            }
            parent.addView(child, index, lp);
            if (child instanceof TabLayoutView) {
                ((TabLayoutView) child).setViewPager(parent);
                hasTabLayout = true;
            }
        } else {
            // Example: with decor indexes {0}, a page added at React index 2 has one decor index
            // before it, so it becomes page 1.
            int before = 0;
            for (Integer i : lastDecorViewIndexes) {
                if (i < index) {
                    before++;
                }
            }
            super.addView(parent, child, index - before);
        }
    }

    @Override
    public View getChildAt(ReactViewPager parent, int indexIds) {
        int adapterViewCount = getAdapterViewCount(parent);
        // Indexes below the adapter count are pages; higher indexes select the pager's decor
        // children in order.
        if (indexIds < adapterViewCount) {
            return super.getChildAt(parent, indexIds);
        } else {
            // Example: with 3 pages, index 4 gives decorPosition 1, which selects the second decor
            // child in the pager's child order.
            int decorPosition = indexIds - adapterViewCount;
            for (int i = 0, size = parent.getChildCount(); i < size; i++) {
                View child = parent.getChildAt(i);
                if (isDecorView(child) && decorPosition-- == 0) {
                    return child;
                }
            }
            return null;
        }
    }

    @Override
    public int getChildCount(ReactViewPager parent) {
        // The count is the number of pages plus the number of recorded decor indexes, matching the
        // index space used by getChildAt.
        return getAdapterViewCount(parent) + getLastDecorViewIndexes(parent).size();
    }

    @Override
    public void receiveCommand(ReactViewPager parent, int commandId, ReadableArray array) {
        super.receiveCommand(parent, commandId, array);
        if (!hasTabLayout) {
            return;
        }
        // Commands 1 and 2 carry the target page as their first argument, and the first
        // TabLayoutView child is moved to that page.
        if (commandId == 1 || commandId == 2) {
            for (int i = 0, size = parent.getChildCount(); i < size; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TabLayoutView) {
                    ((TabLayoutView) child).setCurrentPosition(array.getInt(0));
                    child.requestLayout();
                    break;
                }
            }
        }
    }

    @Override
    public void removeViewAt(ReactViewPager parent, int index) {
        Set<Integer> lastDecorViewIndexes = getLastDecorViewIndexes(parent);
        int before = 0;
        for (Integer i : lastDecorViewIndexes) {
            if (i < index) {
                before++;
            }
        }

        final int adapterIndex = index - before;
        // The decor view is found by counting the decor indexes below it. For example, with decor
        // indexes {0, 3}, removing index 3 gives before 1, which selects the second decor child.
        if (lastDecorViewIndexes.contains(index)) {
            View view = getChildAt(parent, getAdapterViewCount(parent) + before);
            int decorIndex = index;
            parent.removeView(view);
            lastDecorViewIndexes.remove(decorIndex);
        } else {
            super.removeViewAt(parent, adapterIndex);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
