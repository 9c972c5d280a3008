/*
 * Reports a cell's layout state to JavaScript: the constructor stores the view tag, state and list
 * position, and dispatch writes both values into one map under "state" and "position" before
 * handing it to the emitter.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A cell's layout state at its list position, sent as onUpdateView.
 */
public class CellLayoutEvent extends Event<CellLayoutEvent> {
    private final int state;
    private final int position;

    public CellLayoutEvent(int viewTag, int state, int position) {
        super(viewTag);
        this.state = state;
        this.position = position;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt("state", state);
        event.putInt("position", position);
        // The view tag picks the receiving component on the JavaScript side, and getEventName
        // picks its handler.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    @Override
    public String getEventName() {
        return "onUpdateView";
    }
}
