/*
 * Carries pull progress to JavaScript: the constructor stores the target view tag and the percent,
 * and dispatch puts the percent into a fresh map under "percent" and passes it to the emitter.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * How far the header has been pulled, in percent, sent as onPull.
 */
public class PullProgressEvent extends Event<PullProgressEvent> {
    private final int percent;

    public PullProgressEvent(int viewTag, int percent) {
        super(viewTag);
        this.percent = percent;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putInt("percent", percent);
        // The percent is sent as given; no clamping to 0..100 happens here.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    @Override
    public String getEventName() {
        return "onPull";
    }
}
