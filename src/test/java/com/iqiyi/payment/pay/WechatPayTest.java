package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.payment.model.PayRequest;
import com.sun.net.httpserver.HttpServer;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import server.PayStandIn;

/**
 * Paying with WeChat in the common cashier's pay engine (PayController, type 2) on a device
 * without the WeChat app: the app check stops the pay with the install hint before any order is
 * submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTest {

    private HttpServer server;
    private PayStandIn standIn;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn = PayStandIn.install(server);
        server.start();
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Application app = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
        PaySdkStartTest.Host host = new PaySdkStartTest.Host();
        host.login = true;
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
    }

    @After
    public void tearDown() {
        System.clearProperty(PayHost.PROPERTY);
        server.stop(0);
    }

    @Test
    public void withoutTheWechatAppNoOrderIsPlaced() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        final PayError[] failure = {(PayError) PayResultQueryTest.pay(cashier, "WECHATAPPV3", "FF5001")[0]};
        assertNotNull(failure[0]);
        assertEquals(cashier.getString(com.iqiyi.payment.R.string.p_install_wx_toast), failure[0].getErrorMsg());
        assertTrue(standIn.orders().isEmpty());
    }
}
