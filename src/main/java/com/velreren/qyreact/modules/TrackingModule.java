/*
 * Lets JavaScript report tracking events through BridgeEventFacade.reportEvent, and mark entry
 * into and exit from a named trace with TraceRecorder, logging each mark.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.bridge.facade.BridgeEventFacade;
import com.velreren.trace.TraceRecorder;

import org.velreren.android.corejar.debug.DebugLog;

@ReactModule(name = TrackingModule.NAME)
public class TrackingModule extends ReactContextBaseJavaModule {

    public static final String NAME = "TrackingModule";

    public TrackingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void track(String page, String event, String block, String rseat, String extra) {
        BridgeEventFacade.reportEvent(page, event, block, rseat, extra);
    }

    @ReactMethod
    public void trackEnter(String tmpName) {
        // Concatenating with an empty string turns a null name into "null" instead of passing null
        // to TraceRecorder; trackLeave does the same.
        TraceRecorder.traceEnter("" + tmpName);
        DebugLog.log((Object) tmpName, (Object) "traceEnter");
    }

    @ReactMethod
    public void trackLeave(String tmpName) {
        TraceRecorder.traceLeave("" + tmpName);
        DebugLog.log((Object) tmpName, (Object) "traceLeave");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
