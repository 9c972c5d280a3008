package com.velreren.qyreact.base;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.core.ReactHostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The package list a host reads when its RN instance is built: the app's view managers (gif,
 * image, pull-to-refresh, recycler list, tabs, gradient text) and native modules (device, network,
 * user, events, native pages, crypto ...) are all on it under the names JS asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class QYReactHostPackagesTest {

    @Test
    public void theHostListsTheAppsViewsAndModules() {
        Application app = RuntimeEnvironment.getApplication();
        QYReactHost host = ReactHostManager.createReactHost(app, true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        List<String> views = new ArrayList<>();
        List<String> modules = new ArrayList<>();
        for (ReactPackage reactPackage : host.getPackages()) {
            if (reactPackage instanceof QYReactPackage) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.add(module.getName());
                }
            }
            if (!(reactPackage instanceof com.facebook.react.shell.MainReactPackage)) {
                for (ViewManager manager : reactPackage.createViewManagers(context)) {
                    views.add(manager.getName());
                }
            }
        }
        assertTrue(views.toString(), views.containsAll(Arrays.asList("RNGifView", "ReactRefreshHeader",
                "QYReactCellView", "QYReactRecyclerView", "QYRNGradientTextView", "TabLayout", "TabViewPager")));
        assertTrue(modules.toString(), modules.containsAll(Arrays.asList("QYRNEventModule", "QYRNNetWorkModule",
                "QYRNDeviceModule", "QYRNUserModule", "StartNativePageModule", "TrackingModule", "QYRNThemeModule",
                "QYRNCryptoModule")));
    }
}
