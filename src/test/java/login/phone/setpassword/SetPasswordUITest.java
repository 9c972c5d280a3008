/*
 * Drives the account screen's set-password pages and checks their effect at the sign-in server
 * through helpers inherited from PassportStandInTestBase. openPage registers the account-screen
 * modules, initialises the passport and signs the phone in. It then builds PhoneAccountActivity
 * with actionid -2 and shows the page of the given id, waiting until its password field exists.
 * setPasswordAndCheck types a password, submits it, waits for the activity to finish and logs in
 * with that password over HTTP. closeScreen undoes the activity and the module registration after
 * each test, and each test uses its own phone number.
 */
package login.phone.setpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

import okhttp3.FormBody;

/**
 * Setting a password after registering (PhoneAccountActivity's UiId.SETTING_PWD, page action 1)
 * and after the phone verification (UiId.VERIFICATION_PHONE_SETPWD): the account just made by its
 * SMS code gets the typed password at the sign-in stand-in, which then takes it for a password
 * login, and the page closes; one shorter than eight characters is refused on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordUITest extends PassportStandInTestBase {

    private static final String PHONE = "13900139320";

    /**
     * accountScreen stays null when openPage fails before building the activity, hence the check;
     * the modules are unregistered in every case.
     */
    @After
    public void closeScreen() {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        unregisterAccountScreenModules();
    }

    /** The app's start with an account just registered by its SMS code, on the account screen's page of the id. */
    private PhoneAccountActivity openPage(String phone, int pageId) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        initPassportForAccountScreens(app);
        signIn(phone);
        // the account screen of the logged-in user (action -2), on which the page is shown
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("actionid", -2)).setup();
        PhoneAccountActivity activity = accountScreen.get();
        // page_action_vcode 1 selects page action 1, and the phone number and area code 86 go with
        // it to the shown page.
        Bundle args = new Bundle();
        args.putInt("page_action_vcode", 1);
        args.putString("phoneNumber", phone);
        args.putString("areaCode", "86");
        activity.showPage(pageId, args);
        // The page may lack a view right after showPage, so the wait checks page, view and
        // password field in turn, each before the next is dereferenced.
        idleMainLooperUntil(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.et_passwd) != null, 500);
        // The activity must still be running here, or the later wait on isFinishing would prove
        // nothing.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private void setPasswordAndCheck(PhoneAccountActivity activity, String phone) throws Exception {
        View page = activity.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        page.findViewById(R.id.tv_submit).performClick();
        // The page closes the activity once the password is set, so isFinishing is the point to
        // stop idling the main looper.
        idleMainLooperUntil(activity::isFinishing, 500);

        assertTrue(activity.isFinishing());
        // A form login with the new password must answer code A00000, whereas the refused short
        // password in the other test answers P00117.
        String login = post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", phone).add("passwd", "n3wPassw0rd").build());
        assertEquals("A00000", new JSONObject(login).getString("code"));
    }

    @Test
    public void passwordSetAfterRegisteringIsTheAccountsPassword() throws Exception {
        // The page id is the enum constant's ordinal, so reordering UiId changes which page opens.
        PhoneAccountActivity activity = openPage(PHONE, UiId.SETTING_PWD.ordinal());
        assertTrue(activity.getCurrentPage() instanceof SetPasswordUI);

        setPasswordAndCheck(activity, PHONE);
    }

    @Test
    public void passwordShorterThanEightIsRefusedOnThePage() throws Exception {
        // Six characters, two short of the eight the page requires.
        PhoneAccountActivity activity = openPage("13900139322", UiId.SETTING_PWD.ordinal());
        View page = activity.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.et_passwd)).setText("s3cret");
        // Clearing earlier toasts makes the latest toast come from this click only.
        ShadowToast.reset();
        page.findViewById(R.id.tv_submit).performClick();
        idleMainLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null, 500);

        assertEquals(activity.getString(R.string.psdk_modify_pwd_apply_pwd_length), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refused password was never set, so logging in with it answers P00117 rather than
        // A00000.
        String login = post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", "13900139322").add("passwd", "s3cret").build());
        assertEquals("P00117", new JSONObject(login).getString("code"));
    }

    @Test
    public void passwordSetAfterThePhoneVerificationIsTheAccountsPassword() throws Exception {
        PhoneAccountActivity activity = openPage("13900139321", UiId.VERIFICATION_PHONE_SETPWD.ordinal());
        // This page is a different class, from app.account.phone, than the one shown for
        // SETTING_PWD.
        assertTrue(activity.getCurrentPage() instanceof app.account.phone.SetPwdUI);

        setPasswordAndCheck(activity, "13900139321");
    }
}
