/*
 * Static entry points for event reporting, extras, context wrapping and view events; each method
 * forwards its arguments unchanged to the bridge held by BridgeHolder, so any call throws
 * IllegalArgumentException until a bridge is installed.
 */
package com.velreren.qyreact.bridge.facade;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.velreren.qyreact.container.view.QYReactView;

import java.util.HashMap;
import java.util.List;

public class BridgeEventFacade extends BridgeHolder {

    /**
     * Arguments keep their order, so rpage, block and rseat land in the bridge's page, block and
     * actionType parameters.
     */
    public static void reportEvent(final String rpage, final String block, final String rseat, final String fontSize,
                                   final String skin) {

        getBridge().reportEvent(rpage, block, rseat, fontSize, skin);
    }

    public static WritableMap getExtras() {
        return getBridge().getExtras();
    }

    public static Context wrapContext(Context context) {
        return getBridge().wrapContext(context);
    }

    public static void handleViewEvent(Context context, ReadableMap properties, final QYReactView view) {
        getBridge().handleViewEvent(context, properties, view);
    }

    public static void reportBatch(List<HashMap<String, Object>> params) {
        getBridge().reportBatch(params);
    }

}
