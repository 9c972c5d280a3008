/*
 * A React Native package that adds no native modules and two view managers, one for the recycler
 * view and one for its cells, so the host can create both views.
 */
package com.velreren.qyreact.view.recyclerlistview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the recycler list and its cells.
 */
public class RecyclerListViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Collections.emptyList returns an immutable list, so nothing can be added to it later.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ReactRecyclerViewManager(), new ReactCellViewManager());
    }
}
