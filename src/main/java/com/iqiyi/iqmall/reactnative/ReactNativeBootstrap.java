/*
 * Prepares React Native at application start: it initialises the host, installs an exception
 * handler and a stub bridge, then loads native libraries through SoLoader.
 */
package com.iqiyi.iqmall.reactnative;

import android.app.Application;

import com.facebook.soloader.SoLoader;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.bridge.StubBridge;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.exception.ReactExceptionHandler;

import java.io.IOException;

public class ReactNativeBootstrap {
    public static void init(Application application) {
        QYReactHost.init(application);
        ReactHostManager.setExceptionHandler(new ReactExceptionHandler());
        BridgeHolder.setBridge(new StubBridge());
        try {
            SoLoader.init(application, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
