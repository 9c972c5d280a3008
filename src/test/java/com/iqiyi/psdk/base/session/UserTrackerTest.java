/*
 * Opens the account settings hub through the shared page base, waits until its device-management
 * row exists, then logs out through AppContext and expects the activity to finish on its own.
 */
package com.iqiyi.psdk.base.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import account.AccountPageTestBase;

/** The pages' UserTrackers hear the SDK's user changes: the account settings hub closes once its user logs out. */
@RunWith(RobolectricTestRunner.class)
public class UserTrackerTest extends AccountPageTestBase {

    @Test
    public void settingsHubClosesWhenItsUserLogsOut() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        // Waiting for the device-management row means the page has built its content before
        // logout, so the finish below can only come from the logout.
        idleUntil(() -> activity.findViewById(R.id.ll_device_manage) != null, 100);
        assertFalse(activity.isFinishing());

        AppContext.logout();
        idleUntil(activity::isFinishing, 100);

        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
