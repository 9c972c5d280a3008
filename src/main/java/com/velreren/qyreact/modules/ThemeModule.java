/*
 * Exposes theme data to JavaScript. getConstants supplies the map from getCurrentTheme as
 * themeInfo. enableSkinStatusBar dispatches a BridgeRequest with code 1, named by uniqueID, whose
 * params set themeAction to enableSkinStatusBar. The event module also sends getCurrentTheme's map
 * with each skin-change event.
 */
package com.velreren.qyreact.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.bridge.facade.BridgeEventFacade;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackDispatcher;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = ThemeModule.CLASS_NAME)
public class ThemeModule extends ReactContextBaseJavaModule {

    public static final String CLASS_NAME = "QYRNThemeModule";
    public static final String ACTION_ENABLE_SKIN_STATUS_BAR = "enableSkinStatusBar";
    public static final String THEME_ACTION = "themeAction";

    public ThemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @ReactMethod
    public void enableSkinStatusBar(String uniqueID) {
        BridgeRequest request = new BridgeRequest(1);
        WritableMap map = new WritableNativeMap();
        map.putString(THEME_ACTION, ACTION_ENABLE_SKIN_STATUS_BAR);
        request.setName(uniqueID);
        request.setParams(map);
        CallbackDispatcher.getInstance().dispatch(request);
    }

    public static WritableMap getCurrentTheme() {
        return BridgeEventFacade.getExtras();
    }

    /**
     * React Native reads constants once, when JavaScript first loads the module, so themeInfo
     * reflects the theme at that moment; later changes arrive as QYThemeChangeEvent.
     */
    @Override
    public Map<String, Object> getConstants() {

        final Map<String, Object> constants = new HashMap<>();
        constants.put("themeInfo", getCurrentTheme());
        return constants;
    }
}
