/*
 * Opens the account hub (action -2), clicks its device row, and waits until MdeviceCache holds
 * device info; it then checks that the primary-device switch row exists and that the cached master
 * accountState is 0.
 */
package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.psdk.exui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;

/**
 * The account settings hub (account action -2): its device row opens the
 * primary-device page, which reads the account's device state from the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountSettingsFragmentTest extends AccountPageTestBase {

    @Test
    public void deviceRowOpensThePrimaryDevicePage() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        // Waits for the device row itself, since that row is what gets clicked next.
        idleUntil(() -> activity.findViewById(R.id.ll_device_manage) != null, 100);

        activity.findViewById(R.id.ll_device_manage).performClick();
        idleUntil(() -> MdeviceCache.getInstance().getMdeviceInfo() != null, 300);

        assertNotNull(activity.findViewById(R.id.ll_primary_device_switch));
        // Reads the master's accountState from the cache filled by the server's reply.
        assertEquals(0, MdeviceCache.getInstance().getMdeviceInfo().master.accountState);
        controller.destroy();
    }
}
