/*
 * Binds a Weibo account for a new cookie through UserInfoSettingPresenter and waits for the bind
 * callback. It then opens settings, waits for the Weibo row's status to show, clicks the row, and
 * checks that the unbind tip is started and that a click on the tip's container finishes it. Both
 * controllers live in fields so close can destroy whatever was built, even after a failed
 * assertion.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.listener.BindView2;
import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.presenter.UserInfoSettingPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: unbind Weibo. For a user whose Weibo account the server holds as bound, the settings' Weibo
 * row shows it bound and opens the unbind tip instead of a new binding; a tap beside the tip closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FFUnBindTipActivityTest extends FanApiTestBase {
    private ActivityController<FFSettingActivity> settings;
    private ActivityController<FFUnBindTipActivity> tip;

    @After
    public void close() {
        // Either controller may still be null if the test failed before building it; the tip is
        // torn down before the settings page.
        if (tip != null) tip.destroy();
        if (settings != null) settings.destroy();
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void aBoundWeiboRowOpensTheUnbindTip() throws Exception {
        // The nanoTime suffix gives an account no earlier test used, so the server holds no
        // earlier binding for it.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-unbind-" + System.nanoTime());
        boolean[] bound = {false};
        new UserInfoSettingPresenter(new BindView2() {
            @Override
            public void onBindInfoLoaded(BindInfo info) {
            }

            @Override
            public void onBindResult(boolean ok, String msg) {
                // Only the bind outcome matters; the loaded-info callback is left empty.
                bound[0] = ok;
            }
        }).bindThirdPartAccountInfo("1", "wb-7", "token", "refresh", "1800000000");
        await(() -> bound[0]);

        settings = Robolectric.buildActivity(FFSettingActivity.class).setup();
        View status = settings.get().findViewById(R.id.item_wb).findViewById(R.id.tv_value);
        // A visible status shows that the row has loaded the binding from the server.
        await(() -> status.getVisibility() == View.VISIBLE);
        settings.get().findViewById(R.id.item_wb).performClick();
        Intent next = null;
        // Up to 500 polls; each idles the looper first and sleeps 20 ms only when nothing was
        // started, about 10 s at most.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(settings.get()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertEquals(FFUnBindTipActivity.class.getName(), next.getComponent().getClassName());
        tip = Robolectric.buildActivity(FFUnBindTipActivity.class, next).setup();
        tip.get().findViewById(R.id.fl_container).performClick();
        assertTrue(tip.get().isFinishing());
    }
}
