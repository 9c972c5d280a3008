package app.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;

/**
 * A forgotten password reset by e-mail (PhoneAccountActivity action 15, logged out): the entrance's
 * e-mail way, the account's e-mail typed and sent, the stand-in mails the account a code and the
 * sent page tells the user to read the mail; an e-mail that no account has is refused on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdEmailPageTest extends PassportStandInTestBase {

    @Before
    public void startApp() throws Exception {
        startAccountScreen();
    }

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    /** Logged out: the reset entrance (action 15), its e-mail way, the e-mail typed and sent. */
    private PhoneAccountActivity sendResetMail(String email) throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 15);
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = accountScreen.get();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdEntrancePage && activity.getCurrentPage().getView() != null);
        assertTrue(activity.getCurrentPage() instanceof ModifyPwdEntrancePage);

        activity.getCurrentPage().getView().findViewById(R.id.tv_submit2).performClick();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdEmailPage && activity.getCurrentPage().getView() != null);
        ((EditText) activity.getCurrentPage().getView().findViewById(R.id.phoneMyAccountEmail)).setText(email);
        activity.getCurrentPage().getView().findViewById(R.id.tv_sendemail).performClick();
        return activity;
    }

    @Test
    public void resetMailGoesToTheAccountsEmail() throws Exception {
        PhoneAccountActivity activity = sendResetMail("fan@mail.example");
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof ModifyPwdSentPage);

        assertTrue(activity.getCurrentPage() instanceof ModifyPwdSentPage);
        // the reset code reached the mailbox of the seeded e-mail account (phone 13900000001)
        assertNotNull(server.passport().mailCode("13900000001"));
        assertEquals("fan@mail.example", com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().getEmail());
    }

    @Test
    public void anEmailWithNoAccountIsRefusedOnThePage() throws Exception {
        PhoneAccountActivity activity = sendResetMail("nobody@mail.example");
        // the refusal (the server's code for an unknown account) in a dialog over the page
        idleMainLooperUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof passport.ui.dialog.CheckingDialog));
        ArrayList<View> refusal = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(refusal, "P00108", View.FIND_VIEWS_WITH_TEXT);

        assertEquals(1, refusal.size());
        assertTrue(activity.getCurrentPage() instanceof ModifyPwdEmailPage);
    }
}
