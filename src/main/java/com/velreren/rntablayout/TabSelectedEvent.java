/*
 * The event is created with the tag of the view that raised it and a tab position. On dispatch it
 * builds a map holding a single int, "position", and hands it to the emitter for that tag under
 * getEventName.
 */
package com.velreren.rntablayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The tab at position was selected; sent as "tabSelected" (JS: onTabSelected).
 */
public class TabSelectedEvent extends Event<TabSelectedEvent> {
    private final int position;

    public TabSelectedEvent(int viewTag, int position) {
        super(viewTag);
        this.position = position;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt("position", position);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    @Override
    public String getEventName() {
        return "tabSelected";
    }
}
