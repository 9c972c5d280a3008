/*
 * Holds the shared pull-to-refresh and load-more logic for a layout that wraps one scrolling
 * content view. Construction asks overridable factories for the refresh header, the footer and the
 * content view. It then installs a UI handler that drags the content along while a load-more
 * settles, and a scroll callback that starts loading once the end of the list is in view.
 * canPullDown and canPullUp decide whether a drag may move the layout. They combine state from
 * PtrAbstractLayout with three subclass probes: layoutChildren (true when there is nothing to
 * show), isContentAtTop and isContentAtBottom. Because the factories and addScrollListener run
 * inside this constructor, subclass overrides execute before the subclass's own field
 * initializers.
 */
package org.velreren.basecore.widget.ptr.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import org.velreren.basecore.widget.list.scroll.RecyclerPositions;
import org.velreren.basecore.widget.ptr.footer.FooterView;
import org.velreren.basecore.widget.ptr.header.HeaderView;
import org.velreren.basecore.widget.ptr.internal.AbstractPtrUIHandler;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrAdapter;
import org.velreren.basecore.widget.ptr.internal.ScrollCallback;

/**
 * this class implements pull refresh logic and useful utils
 *
 * @param <V> the type of the content view
 */
public abstract class PtrSimpleLayout<V extends View> extends PtrAbstractLayout<V> {
    /**
     * When true, an upward pull stays possible after load-more is switched off; canPullUp refuses
     * only when both this and pullLoadEnable are false.
     */
    protected boolean enableScrollAfterDisabled = true;

    public PtrSimpleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public PtrSimpleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public PtrSimpleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    public void setAnimColor(int color){
        // Only the default header and footer types take the color; custom views from overridden
        // factories are left unchanged.
        if(refreshHeader != null && refreshHeader instanceof HeaderView){
            ((HeaderView)refreshHeader).setAnimColor(color);
        }
        if (loadView != null && loadView instanceof FooterView) {
            ((FooterView) loadView).setAnimColor(color);
        }
    }

    public void setEnableScrollAfterDisabled(boolean enable) {
        this.enableScrollAfterDisabled = enable;
    }

    public void setHeaderAnimColor(int color) {
        if (refreshHeader != null && refreshHeader instanceof HeaderView) {
            ((HeaderView) refreshHeader).setAnimColor(color);
        }
    }


    public void setPageInfo(String pageInfo) {
        // Forwarded only when the content is a PinnedSectionRecyclerView, where it appears in
        // layout crash reports; other content types ignore it.
        if (contentView instanceof PinnedSectionRecyclerView) {
            ((PinnedSectionRecyclerView) contentView).setPageInfo(pageInfo);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        super.setPullLoadEnable(enable);
        // Besides the base flag, the footer view's own enabled state follows the setting once both
        // footer and content exist.
        if (loadView != null && contentView != null) {
            loadView.setEnabled(enable);
        }
    }

    @Override
    protected boolean canPullDown() {
        // With content scrolling off, the decision uses the front header instead of the refresh
        // header.
        if (!contentScrollEnable) {
            return isRefreshViewVisible();
        }
        boolean ret = false;
        if (contentView != null && refreshHeader != null && !layoutChildren()) {
            // Once the layout has left its start position a gesture is already under way, so
            // dragging further is always allowed.
            if (!state.isInStartPosition()) {
                return true;
            }
            // The refresh header counts as visible when its top is at or above the content's top.
            boolean isHeaderVisible = refreshHeader.getTop() <= contentView.getTop();
            if (pullRefreshEnable && isContentAtTop() && isHeaderVisible) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Used when content scrolling is disabled: compares the content with the front header instead
     */
    private boolean isRefreshViewVisible() {
        boolean ret = false;
        if (frontHeader != null && contentView != null && !layoutChildren()) {
            if (!state.isInStartPosition()) {
                return true;
            }
            // The comparison is the reverse of canPullDown: here the content's top must be at or
            // above the front header's top.
            boolean isHeaderVisible = contentView.getTop() <= frontHeader.getTop();
            if (pullRefreshEnable && isContentAtTop() && isHeaderVisible) {
                ret = true;
            }

        }
        return ret;
    }

    @Override
    protected boolean canPullUp() {
        // Refuses when a view is missing, when there is nothing to show, or when both load-more
        // and scroll-after-disabled are off.
        if (contentView == null || loadView == null || layoutChildren()
                || !(pullLoadEnable || enableScrollAfterDisabled)) {
            return false;
        }
        // Mid-gesture the pull continues; from rest it is allowed only once the content's end is
        // reached.
        if (!state.isInStartPosition()) {
            return true;
        }

        return isContentAtBottom();
    }

    /**
     * whether the content view has no items to show
     */
    protected abstract boolean layoutChildren();

    /**
     * This class calls both position probes only after layoutChildren has returned false, so
     * implementations may assume the content and its data exist.
     */
    protected abstract boolean isContentAtBottom();

    protected abstract boolean isContentAtTop();

    /**
     * Called from the constructor, before the subclass's field initializers have run.
     */
    protected abstract V createContentView(Context context);

    /**
     * 获取第一个可见Item的位置，可能是不完全可见的
     * the position of the first visible item, which may be partially visible
     */
    public abstract int getFirstVisiblePosition();

    /**
     * get the interface adapter
     *
     * @return the interface adapter
     */
    public abstract PtrAdapter getIAdapter();

    /**
     * set the interface adapter
     *
     * @param adapter the interface adapter
     */
    public abstract void setIAdapter(PtrAdapter adapter);

    /**
     * 获取最后一个可见Item的位置，可能是不完全可见的
     * the position of the last visible item, which may be partially visible
     */
    public abstract int getLastVisiblePosition();

    protected abstract int getListPaddingBottom();

    protected abstract int getListPaddingLeft();

    protected abstract int getListPaddingRight();

    protected abstract int getListPaddingTop();

    /**
     * add content scroll listener
     *
     * @param listener the content scroll listener
     */
    public abstract void addScrollListener(ScrollCallback<V> listener);

    /**
     * init layout
     *
     * @param context the context of the view
     */
    private void initLayout(Context context) {
        // Header and footer are set first, and the content exists before addScrollListener, whose
        // implementations attach to it.
        setRefreshView(createHeaderView(context));
        setLoadView(createFooterView(context));
        setContentView(createContentView(context));
        autoScroll();
        addScrollListener(new ScrollCallback<V>() {
            @Override
            public void onViewScrolled(V view, int scrollType, int x, int y) {
            }

            @Override
            public void onViewIndexChanged(V view, int position) {
                // Applies only when load-more and flying load are both on, there is content to
                // show, and the content reports index 0.
                if (!layoutChildren() && pullLoadEnable && loadView != null && position == 0 && flyingLoadEnable) {
                    // After a slow enough fling (yVelocity at or below the threshold) the layout
                    // glides to one pixel past the negative pull-load height; a height of 150
                    // gives a target of -151, with a duration argument of 200.
                    if(canPullUp() && yVelocity <= state.getVelocityThreshold()){
                        //scroll after the loadView
                        smoothScrollTo(-state.getPullLoadHeight() - 1, 200);
                    }
                }
            }

            @Override
            public void onListScrolled(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView and RecyclerView content both end up in the same check.
                checkLoadMore(firstVisibleItem, visibleItemCount);
            }

            @Override
            public void onRecyclerScrolled(RecyclerView view, int dx, int dy) {
                int firstVisibleItem = RecyclerPositions.getFirstVisiblePosition(view);
                int visibleItemCount = RecyclerPositions.getVisibleItemCount(view);
                checkLoadMore(firstVisibleItem, visibleItemCount);
            }

            private void checkLoadMore(int firstVisibleItem, int visibleItemCount) {
                // Loading starts only when nothing is loading yet, the end of the content is
                // visible, and the last visible position differs from the one recorded at the
                // previous trigger.
                if (!layoutChildren() && pullLoadEnable && autoLoadEnable && loadView != null
                        && getLastVisiblePosition() != lastLoadPosition
                        && isContentAtBottom()
                        && status.ordinal() < PtrAbstractLayout.PtrStatus.PTR_STATUS_LOADING.ordinal()) {
                    /** trigger load refresh **/
                    prepareRefresh();
                    // Records the last visible position: first visible 10 with 6 visible gives 15.
                    // Further scroll events at that same end then start no new load until the
                    // position changes.
                    lastLoadPosition = firstVisibleItem + visibleItemCount - 1;
                }
            }
        });
    }

    protected abstract void offsetContent(int y);

    /**
     * create the footer view
     *
     * @param context the context of the view
     * @return a instance of the footer view
     */
    protected FooterView createFooterView(Context context) {
        // Called once from the constructor; a footer that does not extend FooterView is skipped by
        // setAnimColor.
        return new FooterView(context);
    }

    /**
     * create the header view
     *
     * @param context the context of the view
     * @return a instance of the header view
     */
    protected HeaderView createHeaderView(Context context) {
        return new HeaderView(context);
    }

    /**
     * -1 marks that no load has been triggered yet.
     */
    private int lastLoadPosition = -1;

    /**
     * after a load begins, moves the content along with the position changes
     * until the load view height has been covered
     */
    protected void autoScroll() {
        // Registered through handler, so it hears each begin-refresh and each status change of
        // this layout.
        handler.addHandler(new AbstractPtrUIHandler() {
            private boolean autoScrolling = false;

            private int scrolledDistance = 0;
            @Override
            public void onBeginRefresh() {
                // Arms only for a load-more that begins while the layout is at its load position;
                // the distance count restarts from zero.
                if (pullLoadEnable && state.isLoadingMore() && state.isInLoadPosition()){
                    autoScrolling = true;
                    scrolledDistance = 0;
                }
            }

            @Override
            public void onStatusChanged(boolean isUnderTouch, PtrStatus status) {
                if(contentView == null || loadView == null) return;

                // While armed, and while the indicator moves from the load side back toward zero
                // within the range from minus the pull-load height to 0, the content scrolls by
                // the same delta so it follows the footer back.
                if (autoScrolling && indicator.getCurrentPos() <= 0
                        && indicator.getCurrentPos() >= -indicator.getPullLoadHeight()
                        && indicator.getPositionDelta() > 0) {
                    offsetContent(indicator.getPositionDelta());
                    scrolledDistance += indicator.getPositionDelta();
                }
                // Disarms once the indicator settles or the content has moved by the footer's
                // measured height; a 120 px footer with deltas of 40 stops after the third step.
                if (indicator.isSettled() || scrolledDistance >= loadView.getMeasuredHeight()) {
                    autoScrolling = false;
                    scrolledDistance = 0;
                }
            }
        });
    }
}
