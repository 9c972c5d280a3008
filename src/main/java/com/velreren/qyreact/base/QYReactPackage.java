/*
 * Supplies the app's own native modules to React Native: each call to createNativeModules builds a
 * new set of module instances bound to the given context, and createViewManagers contributes no
 * views. QYReactHost includes an instance of this package among its built-in packages.
 */
package com.velreren.qyreact.base;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.modules.ApmModule;
import com.velreren.qyreact.modules.CalendarModule;
import com.velreren.qyreact.modules.CryptoModule;
import com.velreren.qyreact.modules.DeviceModule;
import com.velreren.qyreact.modules.DrawableSizeUtil;
import com.velreren.qyreact.modules.NetWorkModule;
import com.velreren.qyreact.modules.QYEventModule;
import com.velreren.qyreact.modules.StartNativePageModule;
import com.velreren.qyreact.modules.ThemeModule;
import com.velreren.qyreact.modules.TrackingModule;
import com.velreren.qyreact.modules.UserModule;
import com.velreren.qyreact.modules.viewshot.RNViewShotModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QYReactPackage implements ReactPackage {

    /**
     * @param reactContext react application context that can be used to create modules
     * @return list of native modules to register with the newly created catalyst instance
     */
    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers can read or replace entries but not
        // add or remove modules; every call constructs new module objects, none reused from an
        // earlier call.
        return Arrays.asList(
                new QYEventModule(reactContext),
                new NetWorkModule(reactContext),
                new DeviceModule(reactContext),
                new UserModule(reactContext),
                new DrawableSizeUtil(reactContext),
                new RNViewShotModule(reactContext),
                new StartNativePageModule(reactContext),
                new TrackingModule(reactContext),
                new ThemeModule(reactContext),
                new CryptoModule(reactContext),
                new ApmModule(reactContext),
                new CalendarModule(reactContext)
        );
    }

    /**
     * @param reactContext react application context
     * @return an empty list, this package registers no view managers
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Collections.emptyList is immutable and shared, so nothing is allocated per call.
        return Collections.emptyList();
    }

}
