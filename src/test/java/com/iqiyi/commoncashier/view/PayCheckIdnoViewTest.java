package com.iqiyi.commoncashier.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.commoncashier.R;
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
 * The minor ID check's overlay: empty inputs send nothing; a filled one is checked by
 * cashier/minorCertCheck and the page gets the server's answer (the stand-in refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class PayCheckIdnoViewTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PayStandIn.install(server);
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
    public void checksTheEnteredIdOnTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayCheckIdnoView view = new PayCheckIdnoView(activity);
        activity.setContentView(view);
        view.initView();
        view.setActivity(activity);
        view.loadData();
        final String[] result = new String[1];
        view.setOnResultCallback(r -> result[0] = r);

        view.findViewById(R.id.p_check_idno_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result[0]);

        ((EditText) view.findViewById(R.id.p_check_idno_name)).setText("张三");
        ((EditText) view.findViewById(R.id.p_check_idno_number)).setText("110101200001011234");
        view.findViewById(R.id.p_check_idno_submit).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("CERT_FAIL", result[0]);
    }
}
