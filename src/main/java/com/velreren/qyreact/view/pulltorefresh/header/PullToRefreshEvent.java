/*
 * Carries a pull-to-refresh event for one view to JavaScript under the name topPullToRefresh, with
 * a single string field, type, as its payload.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PullToRefreshEvent extends Event<PullToRefreshEvent> {
    private String type = "refresh";

    public PullToRefreshEvent(int viewTag, String type) {
        super(viewTag);
        this.type = type;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putString("type", type);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    /**
     * Every instance returns key 0, so all pending events of this name for one view share one
     * coalescing group.
     */
    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public String getEventName() {
        return "topPullToRefresh";
    }
}
