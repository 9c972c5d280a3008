/*
 * Tests trusted-device login protection on page 31 (the primary-device page). The helper
 * trustAnotherDeviceAndAskToRemoveIt brings the page to the point where the SMS code dialog for
 * removing a trusted device is open. Each test then enters a code through typeTheCode and checks
 * the outcome with trusted(), which reads the server's trusted-device list directly. Calls made
 * with post bypass the page, to open a second session on the account or to remove a device without
 * the page knowing.
 */
package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;

import account.AccountPageTestBase;
import okhttp3.FormBody;
import psdk.view.PVCE;

/**
 * Login protection on the primary-device page (account action 31): turned on while the account
 * is logged in on another device too, the user picks that device to trust; both are listed as
 * trusted. Removing one asks the phone's verification, and with its code the device leaves the
 * trusted ones.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProtectionTest extends AccountPageTestBase {

    /**
     * Counts data.device_list for the current auth cookie; a response missing those keys throws
     * JSONException.
     */
    private int trusted() throws Exception {
        String list = post("/apis/user/list_trust_device.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        return new JSONObject(list).getJSONObject("data").getJSONArray("device_list").length();
    }

    /**
     * The same account signed in on another device, that device trusted on the page (two trusted), then its row's
     * 删除 confirmed: the page has asked the server for an SMS code and shows the code dialog.
     */
    private ActivityController<PhoneAccountActivity> trustAnotherDeviceAndAskToRemoveIt() throws Exception {
        // Sending a code and then logging in with it through post opens a second session on the
        // account, giving the page another device to trust.
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(31, null);
        PhoneAccountActivity activity = controller.get();
        // The page has loaded its device state once MdeviceCache holds device info.
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);

        // performClick does not idle the looper, so the idleUntil after it runs the posted work
        // that shows the dialog.
        activity.findViewById(R.id.ll_device_lock).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AddTrustDeviceDialog") != null, 300);
        View choose = ((AddTrustDeviceDialog) activity.getSupportFragmentManager().findFragmentByTag("AddTrustDeviceDialog")).getView();
        ((LinearLayout) choose.findViewById(R.id.psdk_trust_device_list)).getChildAt(0).performClick();
        choose.findViewById(R.id.psdk_trust_device_confirm).performClick();
        RecyclerView list = activity.findViewById(R.id.rcv_protect_device);
        // Two rows means this device and the one just picked are both trusted.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 300);
        assertEquals(2, trusted());
        assertEquals(2, list.getAdapter().getItemCount());

        // The current code is kept so the wait after the removal request can see a new code
        // arrive.
        String before = server.passport().smsCode(PHONE);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> go = new ArrayList<>();
        // Finds views whose text contains the "continue" string, ignoring case, and clicks the
        // last match; an empty result would throw IndexOutOfBoundsException.
        confirm.getWindow().getDecorView().findViewsWithText(go, activity.getString(R.string.psdk_delete_device_continue), View.FIND_VIEWS_WITH_TEXT);
        go.get(go.size() - 1).performClick();
        // Waits for both the code dialog and a code different from before, so the code typed later
        // belongs to the removal request.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog") != null
                && !java.util.Objects.equals(before, server.passport().smsCode(PHONE)), 300);
        return controller;
    }

    /**
     * Writes the whole code into the PVCE field in one setText; the dialog must already be shown,
     * or dialog is null.
     */
    private void typeTheCode(PhoneAccountActivity activity, String code) {
        VerifyCodeDialog dialog = (VerifyCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        ((PVCE) dialog.getDialog().findViewById(R.id.et_verify_code)).setText(code);
    }

    @Test
    public void anotherDeviceIsTrustedAndRemovedWithThePhonesCode() throws Exception {
        ActivityController<PhoneAccountActivity> controller = trustAnotherDeviceAndAskToRemoveIt();
        PhoneAccountActivity activity = controller.get();
        typeTheCode(activity, server.passport().smsCode(PHONE));
        // Polls the server until one trusted device is left; a failed request counts as not yet
        // removed.
        idleUntil(() -> {
            try {
                return trusted() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 300);

        assertEquals(1, trusted());
        // With one device left, the lock switch stays selected, so protection remains on.
        assertTrue(activity.findViewById(R.id.tv_device_lock).isSelected());
        controller.destroy();
    }

    /** A trusted device that another phone of the account removed meanwhile: removing it here shows the server's reason. */
    @Test
    public void removingADeviceGoneMeanwhileShowsTheServersReason() throws Exception {
        ActivityController<PhoneAccountActivity> controller = trustAnotherDeviceAndAskToRemoveIt();
        // Reads the id of the first trusted device in the server's list; the test relies on this
        // being the device whose row-0 removal the page has pending.
        String first = new JSONObject(post("/apis/user/list_trust_device.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build()))
                .getJSONObject("data").getJSONArray("device_list").getJSONObject(0).getString("deviceId");
        String code = server.passport().smsCode(PHONE);
        // Removes that device straight on the server, so the page's own removal request then
        // refers to a device that is no longer trusted.
        post("/apis/user/del_trust_device.action", new FormBody.Builder().add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie())
                .add("del_device_id", first).add("authCode", code).build());
        typeTheCode(controller.get(), code);
        // The page is expected to show the server's message as a toast.
        idleUntil(() -> "no such trusted device".equals(ShadowToast.getTextOfLatestToast()), 300);

        assertEquals("no such trusted device", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
