package com.iqiyi.mall.common.config;

import static org.junit.Assert.assertNotNull;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The router set-up: the application's start (RouterConfig.configureRouter) hands the route tables to
 * ARouter, which finds them without scanning a dex (Robolectric has none), so a route in a table opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterConfigTest {

    @Test
    public void routeTablesReachARouterAtStart() {
        assertNotNull(ARouter.getInstance().build("/arouter/service/autowired").navigation());
    }
}
