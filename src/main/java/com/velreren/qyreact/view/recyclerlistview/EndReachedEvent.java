/*
 * Signals JavaScript, under the name onEndReached, that a list view has reached its end; the
 * payload is an empty map.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class EndReachedEvent extends Event<EndReachedEvent> {

    public EndReachedEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap writableMap = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), writableMap);
    }

    @Override
    public String getEventName() {
        // Must match the onEndReached registration exported by ReactRecyclerViewManager for
        // JavaScript to receive it.
        return "onEndReached";
    }
}
