/*
 * Tests logging out another device from the online-device pages. A second session is opened with
 * post, then page 31 is opened, the list is entered, and the other device's row is found by the
 * name the server reports for the non-current device. From the detail page, its logout is
 * confirmed and the fresh SMS code is typed. The wait ends when the row disappears, and
 * onlineDevices() confirms one session is left. rowNamed and list tolerate pages and views that do
 * not exist yet, so they can be polled from inside idleUntil lambdas.
 */
package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;

import account.AccountPageTestBase;
import okhttp3.FormBody;
import psdk.view.PVCE;

/**
 * The account's online devices (from the primary-device settings page): the list shows this device
 * and the other one logged in to the account; the other one's detail page logs it out after the
 * confirmation and the SMS code the sign-in stand-in asks for (P00159).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDeviceFragmentTest extends AccountPageTestBase {

    /**
     * Scans only the RecyclerView's attached children and compares with contentEquals, since
     * getText returns a CharSequence. It returns null when the list is null or no row matches, and
     * the last wait uses that null as the sign the row is gone.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tv_device_name);
            if (n != null && name.contentEquals(n.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns null while there is no current page or its view has not been created yet; after
     * navigation it returns the detail page's list with the same id.
     */
    private static RecyclerView list(PhoneAccountActivity activity) {
        View page = activity.getCurrentPage() == null ? null : activity.getCurrentPage().getView();
        return page == null ? null : page.findViewById(R.id.rcv_online_device);
    }

    /**
     * Counts the data.device_list entries the server reports for the current auth cookie.
     */
    private int onlineDevices() throws Exception {
        String info = post("/apis/ppdevice/get_online_device.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        return new JSONObject(info).getJSONObject("data").getJSONArray("device_list").length();
    }

    /**
     * Returns the name of the first device with isCurrent 0, meaning a session other than this
     * one; it returns null if every listed device is current.
     */
    private String otherDeviceName() throws Exception {
        String info = post("/apis/ppdevice/get_online_device.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        org.json.JSONArray devices = new JSONObject(info).getJSONObject("data").getJSONArray("device_list");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getInt("isCurrent") == 0) {
                return devices.getJSONObject(i).getString("deviceName");
            }
        }
        return null;
    }

    @Test
    public void otherDeviceIsLoggedOutWithTheSmsCode() throws Exception {
        // the same account logged in on another device
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        // Two sessions: this one and the one opened by the post above.
        assertEquals(2, onlineDevices());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(31, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.tv_online_device) != null, 300);

        activity.findViewById(R.id.tv_online_device).performClick();
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0, 300);
        // The name comes from the server, so the row is found without relying on its position in
        // the list.
        String other = otherDeviceName();
        View otherRow = rowNamed(list(activity), other);
        assertNotNull(otherRow);

        otherRow.performClick();
        // The detail page also lists the device under the same name, so the wait needs both the
        // new page and the row.
        idleUntil(() -> activity.getCurrentPage() instanceof OnlineDeviceDetailFragment
                && rowNamed(list(activity), other) != null, 300);
        rowNamed(list(activity), other).findViewById(R.id.tv_device_logout).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> logout = new ArrayList<>();
        // Clicks the last view whose text contains the logout string, ignoring case.
        confirm.getWindow().getDecorView().findViewsWithText(logout, activity.getString(R.string.psdk_logout), View.FIND_VIEWS_WITH_TEXT);
        // The current code is kept so the wait can tell when the logout's own code has been sent.
        String loginCode = server.passport().smsCode(PHONE);
        logout.get(logout.size() - 1).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog") != null
                && !java.util.Objects.equals(loginCode, server.passport().smsCode(PHONE)), 300);
        VerifyCodeDialog dialog = (VerifyCodeDialog) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog");
        assertNotNull(dialog);
        ((PVCE) dialog.getDialog().findViewById(R.id.et_verify_code)).setText(server.passport().smsCode(PHONE));
        // The row disappears only after the code is accepted and the list is refreshed.
        idleUntil(() -> rowNamed(list(activity), other) == null, 300);

        assertEquals(1, onlineDevices());
        controller.destroy();
    }
}
