/*
 * Carries a pull-to-refresh header state to JavaScript: the constructor stores the target view tag
 * and the state, and dispatch packs the state into a map under "state" and hands it to the
 * emitter.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The header's refresh state (0 pulling, 1 released, 2 refreshing, 3 finished), sent as onHeaderRefresh.
 */
public class HeaderStateEvent extends Event<HeaderStateEvent> {
    private final int state;

    public HeaderStateEvent(int viewTag, int state) {
        super(viewTag);
        this.state = state;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt("state", state);
        // The event name comes from getEventName, so a change there changes what JavaScript must
        // listen for.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    @Override
    public String getEventName() {
        return "onHeaderRefresh";
    }
}
