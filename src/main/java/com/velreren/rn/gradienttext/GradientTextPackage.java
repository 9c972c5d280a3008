/*
 * React Native asks this package for its native modules and view managers. It offers no native
 * modules, and each createViewManagers call returns a one-element list holding a new
 * GradientTextViewManager.
 */
package com.velreren.rn.gradienttext;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the gradient text view.
 */
public class GradientTextPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // An immutable empty list, so the package exposes nothing callable from JS.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new GradientTextViewManager());
    }
}
