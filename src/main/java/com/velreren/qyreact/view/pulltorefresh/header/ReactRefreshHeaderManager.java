/*
 * Exposes RefreshHeaderView to React Native under the name ReactRefreshHeader, building a new
 * header view for each instance and declaring the direct events onHeaderRefresh and onPull.
 */
package com.velreren.qyreact.view.pulltorefresh.header;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

/**
 * 下拉刷新viewmanager
 */
public class ReactRefreshHeaderManager extends ViewGroupManager<RefreshHeaderView> {
    private static final String NAME = "ReactRefreshHeader";
    private static final String REGISTRATION_NAME = "registrationName";

    /**
     * Each event name maps to a registration name identical to itself, so JavaScript props with
     * those names receive events dispatched under them.
     */
    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
            .put("onHeaderRefresh", MapBuilder.of(REGISTRATION_NAME, "onHeaderRefresh"))
            .put("onPull", MapBuilder.of(REGISTRATION_NAME, "onPull"))
            .build();
    }

    @Override
    protected RefreshHeaderView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new RefreshHeaderView(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
