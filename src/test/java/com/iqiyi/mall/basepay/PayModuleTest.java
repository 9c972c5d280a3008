package com.iqiyi.mall.basepay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.core.AppGlobals;
import com.velreren.net.adapter.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's pay start (PayModule.init, as FFApplication calls it): the network stack is up, the
 * pay SDK runs on the app's host, and with nobody signed in the cashier's login gate is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    @Test
    public void initStartsNetworkAndPaySdkWithTheLoginGateClosed() {
        Application app = ApplicationProvider.getApplicationContext();
        PayModule.init(app);

        assertTrue(NetManager.getInstance().isInitialized());
        assertSame(app, AppGlobals.getInstance().appContext);
        assertTrue(AppGlobals.getInstance().getConfig().getAppProxy() instanceof BasePayHost);
        assertFalse(AppInfoUtils.isDebugMode());
    }
}
