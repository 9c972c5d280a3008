/*
 * Checks ARouter's route tables under Robolectric. One test navigates to a route that the library
 * provides itself. The other loads every group from three generated root classes into one map and
 * navigates to each path. Activity routes are judged by the Intent that reaches the application's
 * shadow, other routes by the class of the returned object, and that class must equal the route's
 * declared destination.
 */
package com.iqiyi.mall.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$common;
import com.alibaba.android.arouter.routes.ARouter$$Root$$iqmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * The router set-up: the application's start (RouterConfig.configureRouter) hands the route tables to
 * ARouter, which finds them without scanning a dex (Robolectric has none), so a route in a table opens;
 * each /app, /common and /iqmall route of the tables opens its class.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterConfigTest {

    @Test
    public void routeTablesReachARouterAtStart() {
        // The autowired service is a route built into ARouter; getting a non-null object back
        // shows the library found its tables.
        assertNotNull(ARouter.getInstance().build("/arouter/service/autowired").navigation());
    }

    @Test
    public void eachRouteOfTheTablesOpensItsClass() throws Exception {
        Map<String, Class<? extends IRouteGroup>> groups = new TreeMap<>();
        // Root classes map group names to group classes. TreeMaps keep groups and paths sorted, so
        // the routes are checked in the same order every run.
        for (IRouteRoot root : new IRouteRoot[]{new ARouter$$Root$$app(), new ARouter$$Root$$common(), new ARouter$$Root$$iqmall()}) {
            root.loadInto(groups);
        }
        Map<String, RouteMeta> routes = new TreeMap<>();
        for (Class<? extends IRouteGroup> group : groups.values()) {
            // Each group class is created through its no-arg constructor and adds its
            // path-to-RouteMeta entries to the one shared map.
            group.getConstructor().newInstance().loadInto(routes);
        }
        Application app = ApplicationProvider.getApplicationContext();
        for (Map.Entry<String, RouteMeta> route : routes.entrySet()) {
            Object opened = ARouter.getInstance().build(route.getKey()).navigation(app);
            if (route.getValue().getType() == RouteType.ACTIVITY) {
                Intent started = null;
                // Up to 250 tries with 20 ms sleeps (about 5 s) before the route counts as having
                // opened nothing.
                for (int i = 0; i < 250 && started == null; i++) { // the interceptor runs on ARouter's own thread
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                    started = shadowOf(app).getNextStartedActivity();
                }
                // A route that started nothing leaves opened null, which cannot equal its
                // destination.
                opened = started == null ? null : Class.forName(started.getComponent().getClassName());
            } else {
                opened = opened == null ? null : opened.getClass();
            }
            assertEquals(route.getKey(), route.getValue().getDestination(), opened);
        }
    }
}
