/*
 * Keeps a static registry of SurfaceViews by priority level 0 to 9, where a lower number ranks
 * higher. Views at lower-ranking levels that yield to the top level are hidden. attach and detach
 * keep activeLevel as the best non-empty level, with 10 meaning none. Views are held weakly along
 * with their creation time, and whether one level yields to another depends on those times and the
 * topmost flag. The state is static and the methods take no lock.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import android.view.SurfaceView;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 管理多个SurfaceView 的显示和隐藏
 */
public class SurfaceController
{
    static SurfaceLevel[] levels = new SurfaceLevel[10];
    static int activeLevel = 10;

    public static void attach(SurfaceView view, int level)
    {
        DebugLog.log("SurfaceController", " attached is called" + view + " " + level);
        checkLevel(level);
        if(levels[level] == null) {
            levels[level] = new SurfaceLevel(view);
        } else {
            levels[level].addView(view);
        }

        int topLevel = activeLevel;
        // When a better level takes over, findTopLevel first hides the levels that yield, and its
        // result is discarded. This level then becomes active, and its view is placed in the
        // media-overlay z-order.
        if(level < topLevel) { // 新的最高优先级
            findTopLevel();
            activeLevel = level;
            view.setZOrderMediaOverlay(true);
            levels[level].topmost = true; // set the z-order of primary view to on tops
        } else if(level > topLevel) { // 如果低于当前级别, 需要隐藏自己
            // A view joining a lower-ranking level hides itself when its level yields to the
            // active one. A view joining the active level changes nothing.
            if (levels[level].shouldYieldTo(levels[topLevel])) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static int findTopLevel()
    {
        int foundLevel = 10;
        int foundIndex = 0;
        boolean first = true;
        SurfaceLevel topLevel = null;
        // The scan starts at level 0, so the first non-empty level is the top one. Later levels
        // that yield to it are hidden, and levels that do not yield keep their current visibility.
        for(SurfaceLevel level : levels) {

            if(level != null && !level.isEmpty()) {
                // 找到第一个可用的类型
                if(first) {
                    DebugLog.log("SurfaceController", "first level is " + foundIndex);
                    foundLevel = foundIndex;
                    topLevel = level;
                    first = false;
                } else if(level.shouldYieldTo(topLevel)) {
                    level.setVisibilityAll(View.INVISIBLE);
                }
            }
            ++foundIndex;
        }
        return foundLevel;
    }

    public static void detach(SurfaceView view, int level)
    {
        DebugLog.log("SurfaceController"," detach is called "+view +" "+level);
        checkLevel(level);
        if(levels[level] != null){
            levels[level].removeView(view);
        }

        // Only removing a view from the active level can change the top. When the top changes, all
        // views of the new top are made visible.
        if(level == activeLevel) { // 如果当前显示, 那么需要更新
            updateTopLevel();
        }
    }

    private static void updateTopLevel()
    {
        int newActiveLevel = findTopLevel();
        if(newActiveLevel != activeLevel) {
            activeLevel = newActiveLevel;
            if(activeLevel < 10) {
                levels[activeLevel].setVisibilityAll(View.VISIBLE);
            }
        }
    }

    private static void checkLevel(int level)
    {
        if(level < 0 || level >9) {
            throw new IllegalStateException("level should between [0,9] ");
        }
    }

    static class SurfaceLevel
    {
        LinkedList<SurfaceRef> holders = new LinkedList<>();
        long minTime;
        long maxTime;
        boolean topmost;

        public SurfaceLevel(SurfaceView v)
        {
            SurfaceRef ref = new SurfaceRef(v);
            holders.add(ref);

            minTime = ref.createdAt;
            maxTime = minTime;
        }

        public void addView(SurfaceView view)
        {
            SurfaceRef ref = new SurfaceRef(view);
            holders.add(ref);
            maxTime = ref.createdAt;
        }

        public boolean removeView(SurfaceView view)
        {
            Iterator<SurfaceRef> it = holders.iterator();
            boolean removed = false;
            while (it.hasNext()) {
                SurfaceRef ref = it.next();
                SurfaceView thisView = ref.getView();
                // Entries whose view has been collected are purged along with the matching view.
                if(thisView == null) { // 清理立即释放的view
                    it.remove();
                } else if(thisView == view) {
                    it.remove();
                    removed = true;
                }
            }
            // The time range is recomputed only when views remain. An emptied level keeps its old
            // times, but isEmpty excludes it from findTopLevel.
            if(!isEmpty()) {
                updateTimeRange();
            }
            return removed;
        }

        public boolean isEmpty()
        {
            return holders.isEmpty();
        }

        public boolean shouldYieldTo(SurfaceLevel level)
        {

            if(level == null) {
                return false;
            }

            // A level yields when it is topmost and the other is not. Otherwise it yields when
            // every view of the other level was created before its own oldest view, for example
            // the other's maxTime 100 against this minTime 150.
            if(topmost){
                if(!level.topmost) {
                    return true;
                } else {
                    return level.maxTime < minTime;
                }
            }
            return level.maxTime < minTime;
        }

        private void updateTimeRange()
        {

            minTime = Long.MAX_VALUE;
            maxTime = 0;
            for(SurfaceRef u : holders) {
                if (u.createdAt < minTime) {
                    minTime = u.createdAt;
                }
                if (u.createdAt > maxTime) {
                    maxTime = u.createdAt;
                }

            }
        }

        public void setVisibilityAll(int visibility)
        {
            if(holders.isEmpty()) {
                return;
            }
            for(SurfaceRef ref : holders) {
                SurfaceView view = ref.getView();
                if(view == null) {
                    continue;
                }
                if(view.getVisibility() != visibility)
                    view.setVisibility(visibility);
            }

        }
    }

    static class SurfaceRef
    {
        WeakReference<SurfaceView> viewRef;
        long createdAt;

        public SurfaceRef(SurfaceView view) {
            createdAt = System.currentTimeMillis();
            viewRef = new WeakReference<>(view);
        }

        public SurfaceView getView()
        {
            return viewRef.get();
        }
    }
}
