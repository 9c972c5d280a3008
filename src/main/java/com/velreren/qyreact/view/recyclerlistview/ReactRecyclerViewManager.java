/*
 * Exposes ReactRecyclerView to React Native as QYReactRecyclerView. Props set the data size, cell
 * heights, header and view type info; commands scroll the list or check the sticky header; a
 * scroll listener turns RecyclerView scrolling into onScrollStateChanged, onScrolled and
 * onEndReached events. React child views are not attached as normal children: addView hands them
 * to the view's recycle pool, the child getters read that pool, removeAllViews resets the view,
 * and the view lays out its own children.
 */
package com.velreren.qyreact.view.recyclerlistview;

import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.velreren.qyreact.R;

import java.util.HashMap;
import java.util.Map;

public class ReactRecyclerViewManager extends ViewGroupManager<ReactRecyclerView> {

    private static final String CLASS_NAME = "QYReactRecyclerView";
    private static final String DATA_SIZE = "dataSize";
    private static final String RECYCLER_SIZE = "recyclerSize";
    private static final String KEY_SCROLL_TO_POSITION = "scrollToPosition";
    private static final int VALUE_SCROLL_TO_POSITION = 1;
    private static final String KEY_SCROLLBY = "scrollBy";
    private static final int VALUE_SCROLLBY = 2;
    private static final String CELL_VIEW_HEIGHT = "cellViewHeight";
    private static final String KEY_CELL_RENDER_END = "cellRenderEnd";
    private static final int VALUE_CELL_RENDER_END = 3;

    @Nullable
    @Override
    public Map getCommandsMap() {
        // Names JavaScript uses for commands, mapped to the ids matched in receiveCommand:
        // scrollToPosition 1, scrollBy 2, cellRenderEnd 3.
        return MapBuilder.builder()
            .put(KEY_SCROLL_TO_POSITION, VALUE_SCROLL_TO_POSITION)
            .put(KEY_SCROLLBY, VALUE_SCROLLBY)
            .put(KEY_CELL_RENDER_END, VALUE_CELL_RENDER_END)
            .build();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each registration name equals the event name that ScrollStateChangedEvent, ScrolledEvent
        // and EndReachedEvent dispatch, which is how their payloads reach the matching JavaScript
        // props.
        HashMap<String, Object> customDirectEventTypeConstants = MapBuilder.newHashMap();
        customDirectEventTypeConstants.put("onScrollStateChanged", MapBuilder.of("registrationName", "onScrollStateChanged"));
        customDirectEventTypeConstants.put("onScrolled", MapBuilder.of("registrationName", "onScrolled"));
        customDirectEventTypeConstants.put("onEndReached", MapBuilder.of("registrationName", "onEndReached"));
        return customDirectEventTypeConstants;
    }

    @ReactProp(name = "cellHeightByPos")
    public void setCellHeightByPos(ReactRecyclerView view, ReadableMap cellHeightByPos) {
        // Expects a map with int pos and double height in dp; height is converted to pixels,
        // truncated, and passed before position, so pos 3 with height 50 at density 3 gives
        // refreshCellHeight(150, 3).
        int position = cellHeightByPos.getInt("pos");
        int height = (int) PixelUtil.toPixelFromDIP(cellHeightByPos.getDouble("height"));
        view.refreshCellHeight(height, position);
    }

    @ReactProp(name = CELL_VIEW_HEIGHT)
    public void setCellViewHeight(ReactRecyclerView view, double viewHeight) {
        view.setCellViewHeight((int) PixelUtil.toPixelFromDIP(viewHeight));
    }

    @ReactProp(name = DATA_SIZE)
    public void setDataSize(ReactRecyclerView view, int size) {
        view.setDataSize(size);
    }

    @ReactProp(name = "headerInfo")
    public void setHeaderInfo(ReactRecyclerView view, ReadableArray headerInfo) {
        view.setHeaderInfo(headerInfo);
    }

    @ReactProp(name = RECYCLER_SIZE)
    public void setRecyclerSize(ReactRecyclerView view, int size) {
        view.setRecyclerSize(size);
    }

    @ReactProp(name = "scrollBarEnabled")
    public void setScrollBarEnabled(ReactRecyclerView view, boolean scrollBarEnabled) {
        view.setVerticalScrollBarEnabled(scrollBarEnabled);
    }

    @ReactProp(name = "viewTypeInfo")
    public void setViewTypeInfo(ReactRecyclerView view, ReadableMap data) {
        view.setViewTypeInfo(data);
    }

    @Override
    protected void addEventEmitters(@NonNull ThemedReactContext reactContext, @NonNull ReactRecyclerView view) {
        super.addEventEmitters(reactContext, view);
        // Attaches the scroll listener as event emitters are added for this view, so scroll events
        // use this context's dispatcher.
        view.addOnScrollListener(new ScrollEventListener(reactContext));
    }

    @Override
    public void addView(ReactRecyclerView parent, View child, int index) {
        // The child goes to the recycle pool instead of being added at index, which is ignored;
        // getChildAt and getChildCount read that pool back.
        parent.recycleCellView(child);
    }

    private static final class ScrollEventListener extends RecyclerView.OnScrollListener {

        private final EventDispatcher eventDispatcher;

        public ScrollEventListener(ThemedReactContext reactContext) {
            eventDispatcher = reactContext.getNativeModule(UIManagerModule.class)
                .getEventDispatcher();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Sent on every scroll state change with RecyclerView's raw value, 0 for idle, 1 for
            // dragging and 2 for settling.
            eventDispatcher.dispatchEvent(new ScrollStateChangedEvent(recyclerView.getId(), newState));
            // canScrollVertically(1) being false means the list cannot move further down, so end
            // reached is sent with each state change that happens there, not once per arrival.
            if (!recyclerView.canScrollVertically(1)) {
                // 列表已滑到底部
                eventDispatcher.dispatchEvent(new EndReachedEvent(recyclerView.getId()));
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            ReactRecyclerView reactRecyclerView = (ReactRecyclerView)recyclerView;
            super.onScrolled(recyclerView, dx, dy);
            WritableMap data = Arguments.createMap();
            // Assumes the list uses a LinearLayoutManager; any other layout manager makes this
            // cast throw.
            LinearLayoutManager layoutManager = (LinearLayoutManager) reactRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            data.putInt("firstVisibleItemPosition", firstVisibleItemPosition);
            data.putInt("lastVisibleItemPosition", layoutManager.findLastVisibleItemPosition());
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            data.putInt("firstCompletelyVisibleItemPosition", firstCompletelyVisibleItemPosition);
            data.putInt("lastCompletelyVisibleItemPosition", layoutManager.findLastCompletelyVisibleItemPosition());
            // scrollOffset
            data.putInt("scrollOffset", recyclerView.computeVerticalScrollOffset());
            // first completely visible item's top
            int completelyVisibleItemIndex = firstCompletelyVisibleItemPosition - firstVisibleItemPosition;
            // The first completely visible item's child index is its position minus the first
            // visible position, since attached children follow adapter order; positions 5 and 6
            // give child 1. With no completely visible item the position is -1, the index goes
            // negative and firstCompletelyVisibleItemTop is left out.
            int childCount = reactRecyclerView.getChildCount();
            if (completelyVisibleItemIndex >= 0 && completelyVisibleItemIndex < childCount) {
                int topOfRetItem = reactRecyclerView.getChildAt(completelyVisibleItemIndex).getTop();
                data.putInt("firstCompletelyVisibleItemTop", topOfRetItem);
            }
            // first visible item's top
            if (childCount > 0) {
                // Child 0's top is reported as the first visible item's top; with no children this
                // key is left out.
                int topOfRetItem = reactRecyclerView.getChildAt(0).getTop();
                data.putInt("firstVisibleItemTop", topOfRetItem);
            }
            // The payload map is built fresh for each scroll callback and goes to JavaScript
            // unchanged as onScrolled.
            eventDispatcher.dispatchEvent(
                new ScrolledEvent(recyclerView.getId(), data));
        }
    }

    @Override
    protected ReactRecyclerView createViewInstance(ThemedReactContext reactContext) {
        // The themed wrapper applies the ScrollbarRecyclerView style; the vertical scrollbar then
        // stays off until the scrollBarEnabled prop turns it on.
        ReactRecyclerView recyclerView = new ReactRecyclerView(new ContextThemeWrapper(reactContext, R.style.ScrollbarRecyclerView));
        recyclerView.setVerticalScrollBarEnabled(false);
        return recyclerView;
    }

    @Override
    public View getChildAt(ReactRecyclerView parent, int index) {
        // Indexes the recycle pool, not the RecyclerView's attached children, so React's child
        // lookups and count follow that list rather than what is on screen.
        return parent.getRecycleViews().get(index);
    }

    @Override
    public int getChildCount(ReactRecyclerView parent) {
        return parent.getRecycleViews().size();
    }

    @Override
    public void receiveCommand(final ReactRecyclerView recyclerView, int commandId, final @Nullable ReadableArray args) {
        switch (commandId) {
            case VALUE_SCROLL_TO_POSITION:
                // Both scroll commands are posted to run after pending UI work; missing or empty
                // args do nothing.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            int cell = args.getInt(0);
                            recyclerView.scrollToCell(cell);
                        }
                    }
                });
                break;
            case VALUE_SCROLLBY:
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (args != null && args.size() > 0) {
                            // The offset is used as given, in pixels with no dp conversion, and
                            // only vertically.
                            recyclerView.scrollBy(0, args.getInt(0));
                        }
                    }
                });
                break;
            case VALUE_CELL_RENDER_END:
                // Runs at once rather than posted, passing the first argument to
                // checkStickyHeader.
                if (args != null && args.size() > 0) {
                    recyclerView.checkStickyHeader(args.getInt(0));
                }
                break;
        }
    }

    @Override
    public void removeAllViews(ReactRecyclerView parent) {
        // Clearing all children resets the view's own state, while single removals below are
        // ignored.
        parent.resetAllViews();
    }

    @Override
    public void removeView(ReactRecyclerView parent, View view) {
        // do nothing
    }

    @Override
    public void removeViewAt(ReactRecyclerView parent, int index) {
        // do nothing
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // True makes React Native skip positioning these children, leaving their layout to the
        // RecyclerView.
        return true;
    }

}
