/*
 * Feeds MsgDialogActivity a message intent whose "body" extra is a JSON string; biz_sub_id inside
 * biz_params chooses how the screen reacts. For sub-id 156, a logged-in user is set up first, then
 * the test checks that the OfflineDialog fragment was added and the user is logged out. For sub-id
 * 1, it checks that the activity is finishing right after setup.
 */
package org.velreren.android.video.ui.account.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;

import org.velreren.context.QyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The "logged in on another device" message (biz_sub_id 156) opens the offline dialog, which logs
 * the user out of this device; an unknown message closes the screen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgDialogActivityTest {

    private static Intent message(int subId) {
        // Only biz_sub_id changes between messages; the inner biz_params carry the texts, an empty
        // link and msg_type 0.
        String body = "{\"biz_params\":{\"biz_sub_id\":" + subId + ",\"biz_params\":{"
                + "\"msg\":\"Your account signed in on another phone\",\"msg_highlight\":\"another phone\","
                + "\"sub_msg\":\"\",\"link_url\":\"\",\"msg_type\":0}}}";
        return new Intent().putExtra("body", body);
    }

    @Test
    public void offlineMessageShowsDialogAndLogsOut() {
        // The app's start gives the context its application (startup PingbackBootstrap does it).
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        // A user with LOGIN status and a login response holding a cookie makes AppContext.isLogin
        // report true, as the assertion confirms before the message arrives.
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.cookie_qencry = "cookie-1";
        user.setLoginResponse(response);
        AppContext.setUserInfo(user);
        assertTrue(AppContext.isLogin());

        MsgDialogActivity activity = Robolectric.buildActivity(MsgDialogActivity.class, message(156)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OfflineDialog");
        assertNotNull(dialog);
        assertFalse(AppContext.isLogin());
    }

    @Test
    public void unknownMessageClosesAtOnce() {
        // Finishing is checked right after setup with no idle, so it has to happen during the
        // activity's start.
        MsgDialogActivity activity = Robolectric.buildActivity(MsgDialogActivity.class, message(1)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
