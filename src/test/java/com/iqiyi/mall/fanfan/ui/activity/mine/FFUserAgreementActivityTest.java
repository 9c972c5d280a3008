/*
 * Rebuilds FFUserAgreementActivity before each test and tears it down after. One test clicks the
 * span over the service agreement's title and checks that the H5 page starts with the agreement's
 * address in "param". The other taps disagree, then the dialog's left button, and checks that the
 * page finishes with no consent stored and nothing started.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.iqiyi.mall.common.base.FFH5PageActivity;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The consent page's other ways: a title in the text opens that agreement's web page; disagree asks
 * once more, and "disagree and exit" leaves with no consent stored (the SDKs stay off).
 */
@RunWith(RobolectricTestRunner.class)
public class FFUserAgreementActivityTest {
    private ActivityController<FFUserAgreementActivity> controller;

    @Before
    public void open() {
        // setup runs the activity through create, start and resume, so its views and text exist.
        controller = Robolectric.buildActivity(FFUserAgreementActivity.class).setup();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theServiceAgreementsTitleOpensItsPage() throws Exception {
        TextView text = controller.get().findViewById(R.id.tv_user_agreement);
        Spanned tip = (Spanned) text.getText();
        int at = tip.toString().indexOf("《星海服务协议》");
        // Takes the first clickable span covering the title's first character and invokes it as a
        // tap would.
        tip.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        Intent page = null;
        // 250 polls of 20 ms, about 5 s, for the route to start the page.
        for (int i = 0; i < 250 && page == null; i++) { // the route's interceptor runs on its own thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull(page);
        assertEquals(FFH5PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.xinghai.example/common/loginProtocol.html", page.getStringExtra("param"));
    }

    @Test
    public void disagreeAndExitLeavesWithoutConsent() {
        controller.get().findViewById(R.id.tv_disagree).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(com.iqiyi.mall.common.R.id.common_dialog_left_btn).performClick();
        assertTrue(controller.get().isFinishing());
        // With true as the default, true here means the key was never stored as false.
        assertTrue(AppPrefs.getInstance().getBoolean("KEY_FIRST_LAUNCH", true));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        // Dismissed here because the activity's teardown in close does not close this dialog
        // itself.
        ask.dismiss();
    }
}
