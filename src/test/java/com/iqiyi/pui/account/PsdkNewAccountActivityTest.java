package com.iqiyi.pui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.AccountPageTestBase;
import okhttp3.FormBody;

/**
 * The account-switch page: the accounts this device left for a switch (logged out keeping a
 * switch key) are listed; tapping one logs it in again through its key at the sign-in stand-in,
 * and the "add account" row opens the lite login screen in switch mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkNewAccountActivityTest extends AccountPageTestBase {

    /**
     * The second account's phone, distinct from the PHONE of the account the page base logs in.
     */
    private static final String OTHER = "13700003333";
    private ActivityController<PsdkNewAccountActivity> controller;

    @Before
    public void anotherAccountLeftForASwitch() throws Exception {
        // the other account was signed in on this device and quit for a switch: its key is kept
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", OTHER).build());
        // The authcookie from this login becomes the cookie_qencry of the account that is then
        // quit for a switch.
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", OTHER).add("authCode", server.passport().smsCode(OTHER)).build());
        UserInfo other = new UserInfo();
        other.setLoginResponse(new UserInfo.LoginResponse());
        other.getLoginResponse().setUserId("2");
        other.getLoginResponse().uname = "other-account";
        other.getLoginResponse().cookie_qencry = new JSONObject(login).getJSONObject("data").getString("authcookie");
        // The record does not appear in loadRecords at once, so setUp waits until it does.
        PsdkSwitchLoginHelper.Companion.quitOldUser(other, null);
        idleUntil(() -> !PsdkSwitchLoginHelper.Companion.loadRecords().isEmpty(), 1000);
    }

    @After
    public void closePage() {
        if (controller != null) {
            controller.destroy();
        }
        // Saving an empty list clears every record, including any the switch tests added for the
        // account switched from.
        PsdkSwitchLoginHelper.Companion.saveRecords(new java.util.ArrayList<>());
    }

    /**
     * A null nickname matches the one child without a nickname view, the add-account row;
     * otherwise the nickname's text must equal the given name exactly.
     */
    private View row(RecyclerView list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.psdk_show_nickname);
            if (nickname == null ? name == null : name != null && nickname.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * More than one child means both the listed account and the add row are bound.
     */
    private RecyclerView openSwitchPage() {
        controller = Robolectric.buildActivity(PsdkNewAccountActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.psdk_switch_recycle);
        idleUntil(() -> list.getChildCount() > 1, 3000);
        return list;
    }

    @Test
    public void tappingAListedAccountLogsItIn() throws Exception {
        View other = row(openSwitchPage(), "other-account");
        assertNotNull(other);

        // The tap logs in with the stored key, so the current phone becomes OTHER once the switch
        // completes.
        other.performClick();
        idleUntil(() -> OTHER.equals(PassportAccountInfo.getUserPhone()), 1000);
        // the account switched from is quit and keeps a switch key (the way back); the new session stays
        idleUntil(() -> PsdkSwitchLoginHelper.Companion.loadRecords().stream().anyMatch(r -> "1".equals(r.getUserId())), 1000);

        assertEquals(OTHER, PassportAccountInfo.getUserPhone());
        assertTrue(PsdkSwitchLoginHelper.Companion.loadRecords().stream().anyMatch(r -> "1".equals(r.getUserId())));
        assertEquals(OTHER, serverProfile().getString("phone"));
    }

    @Test
    public void anExpiredSwitchKeySendsTheUserToLogin() throws Exception {
        // Deleting the key at the server makes the tap's key login fail.
        post("/apis/sso/del_device_otp.action", new FormBody.Builder()
                .add("opt_key", PsdkSwitchLoginHelper.Companion.loadRecords().get(0).getUserToken()).build());
        View other = row(openSwitchPage(), "other-account");

        other.performClick();
        Application app = ApplicationProvider.getApplicationContext();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 1000);

        // The failed switch leaves the original account logged in and starts the lite login screen
        // instead.
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
        assertEquals(LiteAccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedAccountLeavesTheListAndItsKeyIsDropped() throws Exception {
        String key = PsdkSwitchLoginHelper.Companion.loadRecords().get(0).getUserToken();
        RecyclerView list = openSwitchPage();
        // A long click puts the list into edit mode, which shows the selection boxes and the
        // bottom bar.
        row(list, "other-account").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CheckBox) row(list, "other-account").findViewById(R.id.psdk_switch_bottom_layout)).setChecked(true);

        org.velreren.basecore.widget.BottomDeleteView bar = controller.get().findViewById(R.id.psdk_switch_bottom_select);
        java.util.ArrayList<View> delete = new java.util.ArrayList<>();
        // The confirm button is found by its formatted label text within the bar, and the first
        // match is clicked.
        bar.findViewsWithText(delete, controller.get().getString(R.string.bottom_delete_confirm, 1), View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        // Polls until a key login answers P00108, the answer the final assertion also expects; a
        // failed request counts as not yet.
        idleUntil(() -> {
            try {
                return post("/apis/sso/device_otp_login.action", new FormBody.Builder().add("opt_key", key).build()).contains("P00108");
            } catch (Exception e) {
                return false;
            }
        }, 500);
        // Then waits for the list to drop the deleted row.
        idleUntil(() -> row(list, "other-account") == null, 200);

        assertTrue(PsdkSwitchLoginHelper.Companion.loadRecords().isEmpty());
        assertEquals(null, row(list, "other-account"));
        assertTrue(post("/apis/sso/device_otp_login.action", new FormBody.Builder().add("opt_key", key).build()).contains("P00108"));
    }

    @Test
    public void cancellingEditModeKeepsEveryAccount() throws Exception {
        RecyclerView list = openSwitchPage();
        row(list, "other-account").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        org.velreren.basecore.widget.BottomDeleteView bar = controller.get().findViewById(R.id.psdk_switch_bottom_select);
        java.util.ArrayList<View> cancel = new java.util.ArrayList<>();
        bar.findViewsWithText(cancel, controller.get().getString(R.string.bottom_delete_cancel), View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        // The condition never holds, so idleUntil runs its full count and lets the cancel settle.
        idleUntil(() -> false, 50);

        // Cancelling hides the bar and deletes nothing: the row and its single record stay.
        assertEquals(View.GONE, bar.getVisibility());
        assertNotNull(row(list, "other-account"));
        assertEquals(1, PsdkSwitchLoginHelper.Companion.loadRecords().size());
    }

    @Test
    public void addAccountOpensTheLiteLoginInSwitchMode() {
        // The add row is the one child without a nickname.
        View add = row(openSwitchPage(), null);
        assertNotNull(add);

        add.performClick();

        // The start is read right after the click with no idling, and switch mode is already on.
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(LiteAccountActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PsdkSwitchLoginHelper.Companion.isSwitchOn());
    }
}
