/*
 * Before each test, starts an HTTP server on a free local port, lets PayStandIn install its
 * handlers on it, and points both UrlConfig.payBaseUrl and walletBaseUrl there. NetManager gets an
 * OkHttp engine and initializer built from the test Application. After each test the saved URLs
 * come back and the server stops, since UrlConfig's fields are static and outlive the test.
 */
package com.velreren.financesdk.forpay;

import android.app.Application;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.sun.net.httpserver.HttpServer;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.junit.After;
import org.junit.Before;

import java.net.InetSocketAddress;

import server.PayStandIn;

/** The finance SDK's tests: its pay and wallet base URLs point at the payment stand-in, over the app's NetManager. */
public abstract class PayStandInTestBase {

    private HttpServer server;
    protected PayStandIn standIn;
    private String payBaseUrl;
    private String walletBaseUrl;

    @Before
    public void startPayStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        standIn = PayStandIn.install(server);
        server.start();
        // Saved before they are overwritten, so that stopPayStandIn can restore them.
        payBaseUrl = UrlConfig.payBaseUrl;
        walletBaseUrl = UrlConfig.walletBaseUrl;
        UrlConfig.payBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        UrlConfig.walletBaseUrl = UrlConfig.payBaseUrl;
        Application app = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(app);
        NetManager.getInstance().setEngine(new OkHttpNetwork(provider.getClient())).setInitializer(provider).initialize(app);
    }

    @After
    public void stopPayStandIn() {
        UrlConfig.payBaseUrl = payBaseUrl;
        UrlConfig.walletBaseUrl = walletBaseUrl;
        server.stop(0);
    }

    /** Types the code on the SDK's keyboard, whose keys may stand in any order, a finger's tap a key. */
    protected static void typeOn(FinanceKeyboard keyboard, String code) {
        for (char digit : code.toCharArray()) {
            for (TextView key : keyboard.digitViews) {
                // Every key whose text matches is tapped, so a digit on two keys is tapped twice,
                // and a digit on no key is skipped silently.
                if (String.valueOf(digit).contentEquals(key.getText())) {
                    launcher.Launch.tap(key);
                }
            }
        }
    }
}
