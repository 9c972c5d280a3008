package com.velreren.qyreact.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackDispatcher;

/**
 * JS asks its container for a native page: the request goes, as kind 1, to the view registered
 * under uniqueID, whose invoke3 hands it to the hosting activity or fragment.
 */
public class StartNativePageModule extends ReactContextBaseJavaModule {

    public StartNativePageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "StartNativePageModule";
    }

    @ReactMethod
    public void startNativePage(String uniqueID, ReadableMap params, Promise promise) {
        BridgeRequest request = new BridgeRequest(1);
        request.setName(uniqueID);
        request.setParams(params);
        request.setPromise(promise);
        CallbackDispatcher.getInstance().dispatch(request);
    }
}
