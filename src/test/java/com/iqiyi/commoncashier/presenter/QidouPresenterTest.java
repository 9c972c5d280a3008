/*
 * Checks that QidouPresenter loads the Qidou amounts and builds QR code URLs against the pay
 * server. setUp runs a local PayStandIn server on a free port, points PayHost at it and keeps the
 * base URL for later checks, then sets up NetManager and a signed-in AppGlobals. The test triggers
 * the load through the presenter, waits for onQidouResult while idling the main looper, and then
 * inspects both the loaded list and a URL from resolveString.
 */
package com.iqiyi.commoncashier.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.commoncashier.contract.QidouView;
import com.iqiyi.commoncashier.contract.ResultHandler;
import com.iqiyi.commoncashier.model.QidouInfo;
import com.sun.net.httpserver.HttpServer;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import server.PayStandIn;

/**
 * The Qidou QR recharge's data (recharge/cqInfos.action) as its presenter loads it: the amounts come
 * sorted with the preselected one marked, and the QR code URL of an amount points at the pay server.
 */
@RunWith(RobolectricTestRunner.class)
public class QidouPresenterTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Installed with no users or partner orders; the amount list comes from the server's own
        // data.
        PayStandIn.install(server);
        server.start();
        // Kept without the trailing slash so it can serve as the expected prefix of the QR URL.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PayHost.PROPERTY, base + "/");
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

    /**
     * Keeps the last QidouInfo; answered ends the wait whether or not info is null.
     */
    static class Page implements QidouView {
        QidouInfo info;
        boolean answered;
        ResultHandler presenter;

        @Override
        public void onQidouResult(QidouInfo qidouInfo, String time, String errorCode, Exception e) {
            info = qidouInfo;
            answered = true;
        }

        @Override
        public void setPresenter(ResultHandler presenter) {
            this.presenter = presenter;
        }
    }

    @Test
    public void loadsTheAmountsSortedAndBuildsTheQrUrl() throws Exception {
        Page page = new Page();
        new QidouPresenter(page);
        // In this test, calling showToast with "access" is what starts the request, as the wait
        // for onQidouResult that follows shows.
        page.presenter.showToast("access");
        long deadline = System.currentTimeMillis() + 10000;
        while (!page.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(page.answered);
        // Three amounts, in ascending order: 600 first and 6800 last; only the middle one is
        // checked for being marked as preselected.
        assertEquals(3, page.info.qidouList.size());
        assertEquals("600", page.info.qidouList.get(0).amount);
        assertEquals("6800", page.info.qidouList.get(2).amount);
        assertTrue(page.info.qidouList.get(1).checked);
        assertEquals(300000, page.info.qrCodeExpire);

        // With ot "ot1" and amount "3000", the URL is expected to begin with base +
        // "/account-recharge/recharge/code.action?ot=ot1" and to hold "&amount=3000&", so amount
        // is neither its first nor its last parameter.
        String qrUrl = page.presenter.resolveString("ot1", "3000");
        assertTrue(qrUrl, qrUrl.startsWith(base + "/account-recharge/recharge/code.action?ot=ot1"));
        assertTrue(qrUrl, qrUrl.contains("&amount=3000&"));
    }
}
