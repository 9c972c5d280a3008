/*
 * Registers the layout with React Native: it creates ReactPullToRefreshLayout views, converts dp
 * props to pixels, routes the startRefresh and finishRefresh commands to the view, and forwards
 * each refresh listener call to JavaScript as a PullToRefreshEvent carrying the action string.
 */
package com.velreren.qyreact.view.pulltorefresh;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.velreren.qyreact.view.pulltorefresh.header.PullToRefreshEvent;

import java.util.Map;

public class PullToRefreshLayoutManager extends ViewGroupManager<ReactPullToRefreshLayout> {

    private static final String KEY_START_REFRESH = "startRefresh";
    private static final String KEY_FINISH_REFRESH = "finishRefresh";

    private static final int VALUE_START_REFRESH = 1;
    private static final int VALUE_FINISH_REFRESH = 2;

    /**
     * Command names that JavaScript uses, mapped to the ids that receiveCommand switches on.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(KEY_START_REFRESH, VALUE_START_REFRESH,
                KEY_FINISH_REFRESH, VALUE_FINISH_REFRESH);
    }

    /**
     * Events dispatched under topPullToRefresh reach the JavaScript onPullToRefresh prop.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "topPullToRefresh",
                MapBuilder.of("registrationName", "onPullToRefresh")
        );
    }

    /**
     * The prop arrives in dp and is converted to pixels, e.g. 10dp at density 3 becomes 30px.
     */
    @ReactProp(name = "headerTop")
    public void setHeaderTop(PullToRefreshLayout view, int top) {
        view.setHeaderTop((int) PixelUtil.toPixelFromDIP(top));
    }

    /**
     * Same dp-to-pixel conversion; a value of zero leaves the measured header height in use.
     */
    @ReactProp(name = "refreshingHeaderHeight")
    public void setRefreshingHeaderHeight(PullToRefreshLayout view, int top) {
        view.setRefreshingHeaderHeight((int) PixelUtil.toPixelFromDIP(top));
    }

    /**
     * Each new view gets its own emitter, so every refresh or load-more action is sent to
     * JavaScript tagged with that view's id.
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, ReactPullToRefreshLayout scrollView) {
        scrollView.setOnRefreshListener(new RefreshEventEmitter(scrollView, reactContext));
    }

    @Override
    protected ReactPullToRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        return new ReactPullToRefreshLayout(reactContext);
    }

    /**
     * Each command runs in a task posted to the view's queue rather than at once; unknown ids are
     * ignored.
     */
    @Override
    public void receiveCommand(final ReactPullToRefreshLayout layout, int commandType, ReadableArray args) {
        switch (commandType) {
            case VALUE_START_REFRESH:
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.startRefresh();
                    }
                });
                break;
            case VALUE_FINISH_REFRESH:
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishRefresh();
                    }
                });
                break;
        }
    }

    @Override
    public String getName() {
        return "QYPullToRefreshLayout";
    }

    /**
     * Turns the listener's action string into an event for the layout's id; the dispatcher is
     * fetched once, at construction.
     */
    private static class RefreshEventEmitter implements PullToRefreshLayout.OnRefreshListener {

        private final EventDispatcher eventDispatcher;
        private final PullToRefreshLayout layout;

        public RefreshEventEmitter(PullToRefreshLayout layout, ThemedReactContext reactContext) {
            this.layout = layout;
            this.eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        }

        @Override
        public void onRefresh(String type) {
            eventDispatcher.dispatchEvent(new PullToRefreshEvent(layout.getId(), type));
        }

    }

}
