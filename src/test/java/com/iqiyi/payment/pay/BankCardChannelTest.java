/*
 * Tests the cashier's PayController (type 2) against a local PayStandIn server on a free port.
 * `setUp` starts the server and points PayHost at it, wires NetManager to OkHttp, and registers a
 * host kept in a field. Because the host stays in a field, each test chooses whether the user is
 * signed in. With login set, a CARDPAY pay submits the order and starts the finance SDK's
 * small-change pay page carrying it. Without it, the pay fails with NotLogin and the server
 * records no order.
 */
package com.iqiyi.payment.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.payment.model.PayRequest;
import com.sun.net.httpserver.HttpServer;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;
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
 * The cashier's pay engine (PayController, type 2) with a bank card: the order is submitted to the
 * pay server and the finance SDK's pay page opens with it. The engine's login gate: a signed-out
 * user's pay fails at once with the login hint, and no order is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardChannelTest {

    private HttpServer server;
    private PayStandIn standIn;
    /**
     * `setUp` never sets `login`. The card test sets it to true, while the login-gate test leaves
     * it as `Host` is constructed.
     */
    private PaySdkStartTest.Host host;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn = PayStandIn.install(server).users(PaySdkStartTest.Host::session)
                .partnerOrders(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders"));
        server.start();
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Application app = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
        host = new PaySdkStartTest.Host();
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
    }

    @After
    public void tearDown() {
        System.clearProperty(PayHost.PROPERTY);
        server.stop(0);
    }

    @Test
    public void aBankCardPayOpensTheFinanceSdksPayPageForTheSubmittedOrder() throws Exception {
        host.login = true;
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        // The pay view is null, and `pay` below gets a null callback, so the test observes the
        // result only through the started activity and the server's orders.
        PayController controller = PayController.create(2, cashier, null);
        PayRequest request = new PayRequest();
        request.payType = "CARDPAY";
        request.partner = "fanfan";
        request.partnerOrderNo = "FF9001";
        controller.pay("CARDPAY", request, new QosDataModel(), false, null);

        Intent payPage = null;
        // Waits up to 10 s for the cashier to start the pay page, idling the main looper each
        // turn.
        long deadline = System.currentTimeMillis() + 10000;
        while (payPage == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            payPage = shadowOf(cashier).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(payPage);
        assertEquals(SmallChangePlusPayActivity.class.getName(), payPage.getComponent().getClassName());
        // The page must open with `page_type` 1, the same value the balance pay flow expects.
        assertEquals(1, payPage.getIntExtra("page_type", 0));
        // The server stores the order under PAY1 with the pay type the controller sent.
        assertEquals("CARDPAY", standIn.orders().get("PAY1").get("pay_type").getAsString());
        assertTrue(payPage.getStringExtra("data").contains("PAY1"));
    }

    @Test
    public void aSignedOutUsersPayStopsAtTheLoginGate() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        // Reuses the shared pay helper with an Alipay type, so the result depends on the login
        // gate rather than on the channel.
        PayError failure = (PayError) PayResultQueryTest.pay(cashier, "ALIPAYEASY", "FF9002")[0];
        assertNotNull(failure);
        assertEquals("NotLogin", failure.getErrorCode());
        // An empty order map shows the gate stops the pay before anything is submitted.
        assertTrue(standIn.orders().isEmpty());
    }
}
