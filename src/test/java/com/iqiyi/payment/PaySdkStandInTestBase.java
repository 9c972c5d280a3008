package com.iqiyi.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alipay.sdk.app.PayTask;
import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.sun.net.httpserver.HttpServer;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.junit.After;
import org.junit.Before;

import app.media.data.model.bean.entity.MediaInfo;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

import server.PayStandIn;

import static org.robolectric.Shadows.shadowOf;

/** The pay SDK's and the cashier's tests: the pay host points at the payment stand-in (with the seed's partner orders), over the app's NetManager, with a logged-in host. */
public abstract class PaySdkStandInTestBase {

    private HttpServer server;
    protected PayStandIn standIn;

    @Before
    public void startPayStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the partner's orders as the mall's server holds them
        standIn = PayStandIn.install(server).users(PaySdkStartTest.Host::session).partnerOrders(seed().getAsJsonObject("partnerOrders"));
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
    public void stopPayStandIn() {
        System.clearProperty(PayHost.PROPERTY);
        PayTask.resultStatus = "6001";
        testing.WeChat.paid.clear();
        server.stop(0);
    }

    /** The stand-in server's seed (stubs/server/seed.json). */
    public static com.google.gson.JsonObject seed() throws java.io.IOException {
        try (java.io.Reader seed = java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get("stubs/server/seed.json"))) {
            return com.google.gson.JsonParser.parseReader(seed).getAsJsonObject();
        }
    }

    /** The app's pay call from a page for an order with this cashier type (as the mall's order page asks, H5PageFragment.onPay); returns the cashier's start as the page gets it. */
    public static Intent payFromAnAppPage(String orderNo, String cashierType) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo.MediaInfoBuilder order = new MediaInfo.MediaInfoBuilder();
        order.withDuration(orderNo);
        order.withPublishTime("fanfan");
        order.withSubtitle(cashierType);
        order.withLevel("android-fanfan");
        order.withCount(1000);
        PayModule.pay(page, order.build());
        return shadowOf(page).getNextStartedActivity();
    }

    /** The view under this one showing exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Alipay app on the device, as the pay SDK's app check looks for it. */
    protected static void installTheAlipayApp() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(alipay);
    }

    /** A pay page for the pay engine that shows no dialogs, errors or steps. */
    protected static PayView aPayViewShowingNothing() {
        return new PayView() {
            @Override
            public void dismissDialogs() {
            }

            @Override
            public void showError(String title, String message, PayLifecycle payLifecycle) {
            }

            @Override
            public void showStep(int step) {
            }
        };
    }

    /** The next page this activity starts, letting its timers run (half a second a turn) for up to this many milliseconds; null if none. */
    public static Intent nextStartedActivityWithin(Activity activity, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }
}
