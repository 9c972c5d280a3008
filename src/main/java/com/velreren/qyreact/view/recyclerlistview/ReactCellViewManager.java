/*
 * Exposes ReactCellView to React Native as QYReactCellView, mapping the cellHeight and viewType
 * props onto it and handling an onComponentUpdated command that asks a parent ReactRecyclerView to
 * lay the cell out again.
 */
package com.velreren.qyreact.view.recyclerlistview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ReactCellViewManager extends ViewGroupManager<ReactCellView> {
    private static final String CLASS_NAME = "QYReactCellView";
    private static final String REGISTRATION_NAME = "registrationName";
    private static final String KEY_UPDATED = "onComponentUpdated";
    private static final int VALUE_UPDATED = 0;

    @Nullable
    @Override
    public Map getCommandsMap() {
        // JavaScript sends the command by the name onComponentUpdated, which reaches
        // receiveCommand as id 0.
        return MapBuilder.builder()
            .put(KEY_UPDATED, VALUE_UPDATED)
            .build();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
            .put("onUpdateView", MapBuilder.of(REGISTRATION_NAME, "onUpdateView"))
            .build();
    }

    @ReactProp(name = "cellHeight")
    public void setCellHeight(ReactCellView view, double height) {
        // Height arrives in dp and is converted to pixels, then truncated; 44.5 dp at density 2
        // gives 89.
        view.setCellViewHeight((int) PixelUtil.toPixelFromDIP(height));
    }

    @ReactProp(name = "viewType")
    public void setViewType(ReactCellView view, int viewType) {
        view.setViewType(viewType);
    }

    @Override
    public ReactCellView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new ReactCellView(reactContext);
    }

    @Override
    public void receiveCommand(final ReactCellView view, int commandId, @Nullable final ReadableArray args) {
        super.receiveCommand(view, commandId, args);
        switch (commandId) {
            case VALUE_UPDATED:
                // Deferred with post so the check runs after the current UI work; relayout is
                // requested only when the parent is a ReactRecyclerView and the cell has no fixed
                // height, since only such cells size from their content.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() != null && view.getParent() instanceof ReactRecyclerView && !view.hasCellHeight()) {
                            ((ReactRecyclerView)view.getParent()).requestRelayout(view);
                        }
                    }
                });
                break;
        }
    }

    @NonNull
    @Override
    public String getName() {
        return CLASS_NAME;
    }
}
