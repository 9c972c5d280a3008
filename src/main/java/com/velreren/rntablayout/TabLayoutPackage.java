/*
 * Supplies React Native with one native module, a ReactTabLayoutMethodModule built on the given
 * context, and two view managers, TabLayoutManager and TabViewPagerManager. Each call builds fresh
 * instances and returns them in fixed-size lists.
 */
package com.velreren.rntablayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the tab strip, its view pager and the module that links the two.
 */
public class TabLayoutPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new ReactTabLayoutMethodModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new TabLayoutManager(), new TabViewPagerManager());
    }
}
