package com.iqiyi.commoncashier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.fragment.QiDouPhonePayFragment;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.mall.common.base.FFH5PageActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.media.data.model.bean.entity.MediaInfo;

/**
 * The cashier on the app's own pay host (PayModule.init, as the app's start calls it), for a user
 * signed in at the sign-in server: the phone-bill Qidou pay's agreement link opens in the app's
 * H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierAppHostTest extends PassportStandInTestBase {

    private ActivityController<QYCommonPayActivity> opened;

    @After
    public void signOut() throws Exception {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        System.clearProperty(PayHost.PROPERTY);
        UserInfoGetter.getInstance().setUserAuthCookie(null);
        freshPayStart();
    }

    /** PayModule starts once a process: each test starts it as a fresh process does. */
    private static void freshPayStart() throws Exception {
        for (String started : new String[]{"netInitialized", "payInitialized"}) {
            java.lang.reflect.Field flag = PayModule.class.getDeclaredField(started);
            flag.setAccessible(true);
            flag.setBoolean(null, false);
        }
    }

    @Test
    public void thePhoneBillAgreementOpensInTheAppsH5Page() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        System.setProperty(PayHost.PROPERTY, base + "/");
        freshPayStart();
        PayModule.init(app);
        signIn("13800003333");
        // the app's login callback keeps the signed-in user's cookie (PassportBootstrap)
        UserInfoGetter.getInstance().setUserAuthCookie(PassportAccountInfo.getAuthCookie());

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo.MediaInfoBuilder order = new MediaInfo.MediaInfoBuilder();
        order.withDuration("FF8101");
        order.withPublishTime("fanfan");
        order.withSubtitle("tel_qidou");
        order.withCount(1000);
        PayModule.pay(page, order.build());
        opened = Robolectric.buildActivity(QYCommonPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        QYCommonPayActivity cashier = opened.get();
        long deadline = System.currentTimeMillis() + 10000;
        Fragment shown = null;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = cashier.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            if (shown instanceof QiDouPhonePayFragment && shown.getView() != null
                    && ((GridView) shown.getView().findViewById(R.id.qd_phone_orders)).getCount() == 3) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(shown instanceof QiDouPhonePayFragment);

        shown.getView().findViewById(R.id.qd_agree_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent h5 = shadowOf(cashier).getNextStartedActivity();
        if (h5 == null) {
            h5 = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(h5);
        assertEquals(FFH5PageActivity.class.getName(), h5.getComponent().getClassName());
        assertTrue(String.valueOf(h5.getExtras()), String.valueOf(h5.getExtras()).contains("virtualCoinProtocol.html"));
    }
}
