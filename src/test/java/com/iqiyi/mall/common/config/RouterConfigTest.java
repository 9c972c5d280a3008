package com.iqiyi.mall.common.config;

import static org.junit.Assert.assertNotNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.iqiyi.mall.common.base.FFBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The router set-up: the application's start (RouterConfig.configureRouter) hands the route tables to
 * ARouter, which finds them without scanning a dex (Robolectric has none), so a route in a table opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFBaseApplication.class) // FFApplication itself joins once the SDKs it starts are in the build
public class RouterConfigTest {

    @Test
    public void routeTablesReachARouterAtStart() {
        assertNotNull(ARouter.getInstance().build("/arouter/service/autowired").navigation());
    }
}
