/*
 * Checks that CashierPresenter fetches the cashier for a partner order and delivers it to its
 * view. setUp starts an HTTP server on a free local port, fills it through PayStandIn with the
 * session user and the seeded partner orders, and points PayHost at it. It then wires NetManager
 * to an OkHttp engine and signs the user in through AppGlobals, so each test can build a presenter
 * and wait for the callback. One test expects the seeded order's fee, subject and pay types; the
 * other stops the server first and expects a callback with no cashier.
 */
package com.iqiyi.commoncashier.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.commoncashier.contract.CashierInfoView;
import com.iqiyi.commoncashier.contract.PaymentBridge;
import com.iqiyi.commoncashier.model.CashierInfo;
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
 * The cashier's data (cashier/info) as the dark cashier's presenter loads it: the signed request
 * goes to the pay server the setting points at, and the answer reaches the page as a CashierInfo
 * with its fee and pay types.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPresenterTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the URL in the property must be read back
        // from getAddress() after the server is created.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The seeded partnerOrders map order numbers to amounts; the first test compares the
        // returned fee against the same seed rather than a fixed number.
        PayStandIn.install(server).users(PaySdkStartTest.Host::session)
                .partnerOrders(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders"));
        server.start();
        // The trailing slash matters if request paths are appended to this base as relative paths.
        System.setProperty(PayHost.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Application app = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        // The engine and initializer must be in place before any presenter sends a request.
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
        PaySdkStartTest.Host host = new PaySdkStartTest.Host();
        // Sets login on the app proxy; PaySdkConfig hands this object to AppGlobals.
        host.login = true;
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
    }

    @After
    public void tearDown() {
        // Cleared so a later test class does not send requests to this stopped server's port.
        System.clearProperty(PayHost.PROPERTY);
        server.stop(0);
    }

    /**
     * Records what the presenter reports; answered is set even when the cashier is null, which is
     * what the waiting loops poll for.
     */
    static class Page implements CashierInfoView {
        CashierInfo info;
        String code;
        boolean answered;
        PaymentBridge presenter;

        @Override
        public void onCashierInfoResult(CashierInfo cashierInfo, String time, String code, Exception e) {
            this.info = cashierInfo;
            this.code = code;
            this.answered = true;
        }

        @Override
        public void setPresenter(PaymentBridge presenter) {
            this.presenter = presenter;
        }
    }

    @Test
    public void loadsTheCashierOfTheOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        CashierPresenter presenter = new CashierPresenter(page);
        // The constructor registers itself with the view through setPresenter, so the test reaches
        // it as page.presenter.
        assertEquals(presenter, page.presenter);

        PayRequest request = new PayRequest();
        request.partnerOrderNo = "FF9001";
        request.partner = "fanfan";
        page.presenter.startPayment(activity, request);
        // Waits up to 10 seconds; idling the Robolectric main looper runs callbacks queued there,
        // and the short sleep gives the network thread time between checks.
        long deadline = System.currentTimeMillis() + 10000;
        while (!page.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("", page.code);
        assertNotNull(page.info);
        // The fee must equal the seeded amount for FF9001, proving it came from the server's order
        // and not from the request.
        assertEquals(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders").get("FF9001").getAsLong(),
                page.info.fee.longValue());
        assertEquals("订单 FF9001", page.info.subject);
        // The order is checked as well: WECHATAPPV3 must be the first of the two pay types.
        assertEquals(2, page.info.payTypes.size());
        assertEquals("WECHATAPPV3", page.info.payTypes.get(0).payType);
    }

    @Test
    public void anUnreachableServerGivesNoCashier() throws Exception {
        // Stopped before the request, so the connection to the recorded port is refused.
        server.stop(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page();
        new CashierPresenter(page);
        // An empty request is enough here, since no answer can arrive either way.
        page.presenter.startPayment(activity, new PayRequest());
        // A longer deadline than the success test, leaving time for the failed connection to come
        // back.
        long deadline = System.currentTimeMillis() + 15000;
        while (!page.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure still has to reach the view, with a null CashierInfo.
        assertTrue(page.answered);
        assertNull(page.info);
    }
}
