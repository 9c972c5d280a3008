package com.iqiyi.payment.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.finance.fingerprintpay.config.ConfigHelper;
import com.velreren.financesdk.forpay.base.init.SdkManager;
import com.velreren.financesdk.forpay.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The finance SDK's start from the pay engine (PaySession.init): with a logged-in user it starts
 * with the pay SDK's user and device and starts fingerprint pay; logged out it stays unstarted.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceSdkStartTest {

    @Test
    public void startsWithThePaySdksUserOnlyWhenLoggedIn() {
        Application app = ApplicationProvider.getApplicationContext();
        PaySdkStartTest.Host host = new PaySdkStartTest.Host();
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());

        // logged out, the SDK is left as it was (an earlier pay may have started it)
        Object before = SdkManager.getInstance().getUser();
        PaySession.init(app);
        assertSame(before, SdkManager.getInstance().getUser());

        host.login = true;
        PaySession.init(app);
        assertSame(app, SdkManager.getInstance().context);
        assertEquals("1001", DeviceUtils.getUserId());
        assertEquals("cookie", DeviceUtils.getAuthCookie());
        assertEquals("1.0.0", DeviceUtils.getClientVersion());
        // fingerprint pay answers from the same user
        assertEquals("1001", ConfigHelper.getUserId());
        assertEquals("cookie", ConfigHelper.getAuthToken());
    }
}
