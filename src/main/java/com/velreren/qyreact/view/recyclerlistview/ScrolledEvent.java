/*
 * Sends a prebuilt scroll payload to JavaScript as onScrolled; the map is stored by reference and
 * handed over as is when dispatched.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ScrolledEvent extends Event<ScrolledEvent> {

    private WritableMap payload;

    public ScrolledEvent(int viewTag, WritableMap payload) {
        super(viewTag);
        this.payload = payload;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), payload);
    }

    @Override
    public String getEventName() {
        return "onScrolled";
    }
}
