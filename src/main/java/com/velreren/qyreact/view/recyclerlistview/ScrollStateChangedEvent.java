/*
 * Reports a RecyclerView scroll state change to JavaScript as onScrollStateChanged, with the raw
 * state int in newState.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ScrollStateChangedEvent extends Event<ScrollStateChangedEvent> {

    private int newState;

    public ScrollStateChangedEvent(int viewTag, int newState) {
        super(viewTag);
        this.newState = newState;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = Arguments.createMap();
        // The value is RecyclerView's constant unchanged, for example 2 while the list settles
        // after a fling.
        writableMap.putInt("newState", newState);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        return "onScrollStateChanged";
    }
}
