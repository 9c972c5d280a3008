/*
 * Drives the lite login screen on a device made to report a vendor UI version. The first test
 * switches from the carrier page to the SMS page, finds the other-ways item whose icon is
 * R.drawable.psdk_lite_login_xiaomi, taps it, and polls until the session is logged in and a toast
 * names that way. The second test seeds two accounts at the sign-in server, runs a
 * XiaomiLoginHandler through PassportPresenterImpl, and switches to the other account from the
 * dialog it shows.
 */
package app.login.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.page.PassportPresenterImpl;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.lite.MobileLoginUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import app.login.multiaccount.AccountSwitchDialog;
import app.smslogin.SmsLoginFragment;
import okhttp3.FormBody;
import psdk.view.PRL;

/**
 * The Xiaomi login of the lite screen on a Xiaomi phone: its Xiaomi icon among the other ways
 * starts the Xiaomi account's authorisation (its stand-in), the handler asks the account's open id
 * for the access token and logs that open id in at the sign-in stand-in, which gives the Xiaomi
 * user an account and a session.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiLoginTest extends PassportStandInTestBase {

    /**
     * Held as a field so the teardown can destroy the screen even when a test fails partway. It
     * stays null in the second test, which builds a PhoneAccountActivity instead.
     */
    private ActivityController<LiteAccountActivity> screen;

    @Before
    public void xiaomiPhoneWithTheAppsLoginScreens() {
        // the device's own setting: a Xiaomi phone's system names its MIUI version
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Application app = ApplicationProvider.getApplicationContext();
        // the login screens' host as the app configures it (its functions and UI hooks) and the lite screen's handler
        initPassportForAccountScreens(app);
        LoginImplInitializer.init();
    }

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.destroy();
        }
        // A static field, cleared so no delegate carries over into the next test.
        LiteAccountProxy.delegate = null;
    }

    /** The item of the other-ways row whose icon is the Xiaomi one. */
    private static View xiaomiItem(View view) {
        // Searches depth first. Inside a RecyclerView only its direct children, the row's items,
        // are compared, each by the first icon findIcon finds in it. Any other ViewGroup is
        // searched through its children, and the result is null when no item matches.
        if (view instanceof RecyclerView) {
            RecyclerView row = (RecyclerView) view;
            for (int i = 0; i < row.getChildCount(); i++) {
                ImageView icon = findIcon(row.getChildAt(i));
                // getCreatedFromResId gives the drawable's resource id, so the match is on the
                // image itself, not on a label or a view id.
                if (icon != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.psdk_lite_login_xiaomi) {
                    return row.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View item = xiaomiItem(((ViewGroup) view).getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ImageView that has a drawable, in depth-first order; an ImageView without
     * a drawable is passed over.
     */
    private static ImageView findIcon(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView icon = findIcon(((ViewGroup) view).getChildAt(i));
                if (icon != null) {
                    return icon;
                }
            }
        }
        return null;
    }

    @Test
    public void theXiaomiIconLogsTheXiaomiUserIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        // start only records the launch intent on the application's shadow. Building from that
        // intent gives the activity the extras start put in, including the 10.
        screen = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        LiteAccountActivity activity = screen.get();
        MobileLoginUI carrier = (MobileLoginUI) activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI");
        // The screen opens on the carrier-login fragment, and this link switches it to the SMS
        // page. The idle runs that fragment transaction before the lookup below.
        carrier.getView().findViewById(R.id.psdk_change_left_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((SmsLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI")).getView();
        ((CompoundButton) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        View decor = activity.getWindow().getDecorView();
        // A RecyclerView adds its item views only during layout, so the window is measured and
        // laid out at 1080 by 1920 pixels. Without this the row would have no children and the
        // search would return null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View xiaomi = xiaomiItem(page.findViewById(R.id.other_lite_way_view));
        assertNotNull(xiaomi);
        assertFalse(AppContext.isLogin());

        xiaomi.performClick();
        // Polls the main looper up to 500 times with 10 ms sleeps, about 5 seconds at most, and
        // stops as soon as the session is logged in.
        for (int i = 0; i < 500 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs whatever the login posted to the main looper in the same turn, before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppContext.isLogin());
        assertEquals(app.getString(R.string.psdk_sns_login_success, app.getString(R.string.psdk_sns_title_xiaomi)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherAccountOfTheDeviceIsSwitchedToFromTheXiaomiLogin() throws Exception {
        String other = "13700002222";
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", other).build());
        // The other number registers and logs in first, and 13700001111 signs in after it, so the
        // server has two accounts that have logged in.
        post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", other).add("authCode", server.passport().smsCode(other)).build());
        signIn("13700001111");
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class).setup().get();
        XiaomiLoginHandler handler = new XiaomiLoginHandler(activity);
        // the device's accounts, as the check after a login answers them
        new PassportPresenterImpl(handler).execute();
        idleMainLooperUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);
        ViewGroup list = ((AccountSwitchDialog) activity.getSupportFragmentManager().findFragmentByTag("multiAccount")).getView().findViewById(R.id.pl_multi_account);
        View row = null;
        // Keeps the last PRL child of the list; row stays null if the list has none.
        for (int i = 0; i < list.getChildCount(); i++) {
            row = list.getChildAt(i) instanceof PRL ? list.getChildAt(i) : row;
        }

        launcher.Launch.tap(row);
        idleMainLooperUntil(() -> other.equals(AppContext.getCurrentUser().getLoginResponse().phone));

        assertEquals(other, AppContext.getCurrentUser().getLoginResponse().phone);
    }
}
