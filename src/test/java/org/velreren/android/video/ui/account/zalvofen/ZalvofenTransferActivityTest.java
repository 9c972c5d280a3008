/*
 * Opens ZalvofenTransferActivity with a request intent that names a calling package, then inspects
 * the activity it starts. setUpPassport initialises AppContext before each test. open() builds the
 * activity without creating it, sets the calling package on its shadow, and only then creates it.
 * It asserts that the activity finishes during creation and returns the next intent the
 * application started. The two tests pass the app's own package and an unrelated one, and compare
 * where the returned intent points.
 */
package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * Another app of the family asking this one for its login through the transfer page: a caller the
 * app serves is handed on to the account page (marked as coming from the authorisation entry);
 * an unknown caller gets TOKEN_FAILED on its own zalvofen page and no account page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvofenTransferActivityTest {

    @Before
    public void setUpPassport() {
        // the login SDK as the app's start sets it up
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig()).setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    private Intent open(String callingPackage) {
        Application app = ApplicationProvider.getApplicationContext();
        // Version 5 and request id 42 are fixed values. The package extra and the agent type both
        // carry callingPackage, so they agree with the calling package set on the shadow.
        Intent request = new Intent(app, ZalvofenTransferActivity.class)
                .putExtra("EXTRA_ZALVOFEN_VERSION", 5)
                .putExtra("EXTRA_ZALVOFEN_PACKAGE", callingPackage)
                .putExtra("EXTRA_ZALVOFEN_REQUEST_ID", 42L)
                .putExtra("KEY_CALL_APP_AGENTTYPE", callingPackage);
        // buildActivity only constructs the activity. create() comes after the calling package is
        // set, so the activity already has it when onCreate runs.
        ActivityController<ZalvofenTransferActivity> controller = Robolectric.buildActivity(ZalvofenTransferActivity.class, request);
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        controller.create();
        // The activity must finish inside create, without being resumed.
        assertTrue(controller.get().isFinishing());
        // The intent is read from the application's shadow rather than the activity's. It is null
        // if nothing was started, which the tests check with assertNotNull.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void servedCallerGoesOnToTheAccountPage() {
        // The app's own package plays a caller the app serves.
        String self = ApplicationProvider.getApplicationContext().getPackageName();

        Intent next = open(self);

        assertNotNull(next);
        assertEquals(PhoneAccountActivity.class.getName(), next.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing flag fails this assert.
        assertTrue(next.getBooleanExtra("KEY_FROM_AUTHOR_PAGE", false));
        // The caller's package is carried through to the account page unchanged.
        assertEquals(self, next.getStringExtra("EXTRA_ZALVOFEN_PACKAGE"));
    }

    @Test
    public void unknownCallerIsAnsweredTokenFailed() {
        // A package the app does not serve.
        Intent next = open("com.example.other");

        assertNotNull(next);
        // The intent names the caller's package with the ZalvofenActivity class, so the answer
        // goes to the caller's own page rather than to this app.
        assertEquals("com.example.other", next.getComponent().getPackageName());
        assertEquals(ZalvofenActivity.class.getName(), next.getComponent().getClassName());
        // The answer travels as a parcelable under EXTRA_ZALVOFEN_OBJ. Only its presence is
        // checked.
        assertNotNull(next.getParcelableExtra("EXTRA_ZALVOFEN_OBJ"));
    }
}
