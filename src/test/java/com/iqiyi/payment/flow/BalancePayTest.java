/*
 * Runs balance pay from the cashier's PaymentFlow against a local PayStandIn server on a free
 * port. `setUp` points both the pay SDK's PayHost property and the finance SDK's static
 * `UrlConfig.payBaseUrl` at that server, and wires NetManager to OkHttp. It also gives AppGlobals
 * a logged-in host. `payWithPassword` submits order FF9001, waits for the pay page intent and
 * builds that activity, then clicks six password digits. Each test then polls the main looper for
 * its result: either a refusal dialog on the page, or a success reported through the shared
 * `outcome` array. `tearDown` restores the global settings so later tests do not reach a stopped
 * server.
 */
package com.iqiyi.payment.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayError;
import com.sun.net.httpserver.HttpServer;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.config.UrlConfig;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

import server.PayStandIn;

/**
 * Balance pay (MONEY_PLUS_PAY) as the cashier runs it: the order is submitted to the pay server,
 * the finance SDK's small-change pay page opens with it, and the password typed there pays it at
 * the pay server, which answers unpaid: the page shows the refusal and nothing is paid. An order a
 * test marks paid is paid there, and the flow then checks it paid at the pay server (PayResultPoller).
 */
@RunWith(RobolectricTestRunner.class)
public class BalancePayTest {

    private HttpServer server;
    private PayStandIn standIn;
    /**
     * Holds the finance SDK's previous base URL; `tearDown` writes it back because the field is
     * static and outlives this test.
     */
    private String payBaseUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from `server.getAddress()` once
        // the server is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sessions are resolved through `PaySdkStartTest.Host::session`, and the partner orders
        // are loaded from the shared seed file.
        standIn = PayStandIn.install(server).users(PaySdkStartTest.Host::session)
                .partnerOrders(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(PayHost.PROPERTY, base);
        // Two separate settings are pointed at the local server: the cashier side reads PayHost,
        // and the finance SDK's pay page reads `UrlConfig.payBaseUrl`.
        payBaseUrl = UrlConfig.payBaseUrl;
        UrlConfig.payBaseUrl = base;
        Application app = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
        PaySdkStartTest.Host host = new PaySdkStartTest.Host();
        // Setting login to true lets the pay flow's login check pass, so the order is submitted.
        host.login = true;
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
    }

    @After
    public void tearDown() {
        System.clearProperty(PayHost.PROPERTY);
        UrlConfig.payBaseUrl = payBaseUrl;
        server.stop(0);
    }

    /**
     * Index 0 holds the PayError from `onResult` and index 1 holds the data from `onSuccess`.
     * JUnit 4 creates a new test instance per test method, so both slots start null in every test.
     */
    private final Object[] outcome = new Object[2];

    /** Pays order FF9001 by balance: the order is submitted, the pay page opens and the password is typed. */
    private SmallChangePlusPayActivity payWithPassword() throws Exception {
        Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
        PayRequest request = new PayRequest();
        request.payType = "MONEY_PLUS_PAY";
        request.partner = "fanfan";
        request.partnerOrderNo = "FF9001";
        // `startPay` returns at once; the submit and the page start happen on later looper turns,
        // which the loop below waits for.
        new PaymentFlow().startPay(cashier, request, new PayCallback() {
            @Override
            public void onSuccess(Object data) {
                outcome[1] = data;
            }

            @Override
            public void onResult(PayError error) {
                outcome[0] = error;
            }

            @Override
            public void onNeedAction(String action, String message, PayLifecycle retryCallback) {
            }
        });

        Intent payPage = null;
        // Waits up to 10 s for the cashier activity to start the pay page, idling the looper each
        // turn.
        long deadline = System.currentTimeMillis() + 10000;
        while (payPage == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            payPage = shadowOf(cashier).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(payPage);
        assertEquals(SmallChangePlusPayActivity.class.getName(), payPage.getComponent().getClassName());
        assertEquals(1, payPage.getIntExtra("page_type", 0));
        // In a freshly started server, the test expects the first submitted order to be stored as
        // PAY1.
        assertTrue(standIn.orders().containsKey("PAY1"));
        assertTrue(payPage.getStringExtra("data").contains("PAY1"));

        // Robolectric only records the started intent, so the test builds the pay activity from it
        // itself.
        SmallChangePlusPayActivity page = Robolectric.buildActivity(SmallChangePlusPayActivity.class, payPage).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PasswordLayout passwordLayout = page.findViewById(R.id.pwdLayout);
        // Clicks the first six digit keys of the page's keyboard, which types a six-digit
        // password.
        for (int i = 0; i < 6; i++) {
            passwordLayout.getKeyboard().digitViews.get(i).performClick();
        }
        return page;
    }

    @Test
    public void theOrderIsSubmittedAndTheBalancePayAnswersUnpaid() throws Exception {
        payWithPassword();
        Dialog refusal = null;
        long deadline;
        // Waits up to 10 s for any dialog to appear on the pay page.
        deadline = System.currentTimeMillis() + 10000;
        while (refusal == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            refusal = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull(refusal);
        assertTrue(refusal.isShowing());
        // The refusal appears only as the page's dialog; the cashier callback receives no error.
        assertEquals(null, outcome[0]);
    }

    @Test
    public void anOrderThePayServerHoldsPaidIsCheckedPaidAfterThePayPage() throws Exception {
        // The order must be marked paid before paying, because the server's answer at check time
        // decides the result.
        standIn.markPaid("PAY1");
        payWithPassword();
        // `idleFor` advances the looper clock by 500 ms per turn, so delayed tasks such as
        // repeated result checks come due within the 20 s limit.
        long deadline = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // PayResultPoller asked cashier/order/check, which holds the order paid
        assertEquals(null, outcome[0]);
        assertNotNull(outcome[1]);
    }
}
