package com.velreren.qyreact.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered by QYReactPackage under its name; the JS side that calls it is not in this tree.
 */
public class ApmModule extends ReactContextBaseJavaModule {

    public ApmModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ApmModule";
    }
}
