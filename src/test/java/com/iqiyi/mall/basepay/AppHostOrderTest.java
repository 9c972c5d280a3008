package com.iqiyi.mall.basepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.media.data.model.bean.entity.MediaInfo;

/**
 * An order paid from the app on the app's own pay host (PayModule.init, as the app's start calls
 * it): the user signs in at the sign-in server, the cashier opened for the page's order is served,
 * and the order the pay server keeps is that user's (read from the auth cookie the app sends), on
 * the app's platform; the Alipay app (a stand-in) is left by the user, so it stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHostOrderTest extends PassportStandInTestBase {

    @After
    public void signOut() throws Exception {
        System.clearProperty(PayHost.PROPERTY);
        UserInfoGetter.getInstance().setUserAuthCookie(null);
        freshProcess();
    }

    /** PayModule starts once a process: the next test's start runs as in a fresh process. */
    private static void freshProcess() throws Exception {
        for (String started : new String[]{"netInitialized", "payInitialized"}) {
            java.lang.reflect.Field flag = PayModule.class.getDeclaredField(started);
            flag.setAccessible(true);
            flag.setBoolean(null, false);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theOrderIsTheSignedInUsersAtThePayServer() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        System.setProperty(PayHost.PROPERTY, base + "/");
        server.pay().partnerOrders(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders"));
        freshProcess();
        PayModule.init(app);
        signIn("13800002222");
        // the app's login callback keeps the signed-in user's cookie (PassportBootstrap)
        UserInfoGetter.getInstance().setUserAuthCookie(PassportAccountInfo.getAuthCookie());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo.MediaInfoBuilder order = new MediaInfo.MediaInfoBuilder();
        order.withDuration("FF9001");
        order.withPublishTime("fanfan");
        order.withSubtitle("common");
        order.withCount(1000);
        PayModule.pay(page, order.build());
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        View alipayType = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (alipayType == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = cashier.getSupportFragmentManager().findFragmentById(com.iqiyi.commoncashier.R.id.mainContainer);
            alipayType = shown == null || shown.getView() == null ? null : findText(shown.getView(), "支付宝");
            Thread.sleep(20);
        }
        assertNotNull(alipayType);
        ((View) alipayType.getParent().getParent()).performClick();
        cashier.findViewById(com.iqiyi.commoncashier.R.id.submitButton).performClick();
        deadline = System.currentTimeMillis() + 10000;
        while (server.pay().orders().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JsonObject placed = server.pay().orders().get("PAY1");
        assertNotNull(placed);
        assertEquals(server.passport().uidOf(PassportAccountInfo.getAuthCookie()), placed.get("uid").getAsString());
        assertEquals("android-fanfan", placed.get("platform").getAsString());
        assertEquals("FF9001", placed.get("partner_order_no").getAsString());
    }
}
