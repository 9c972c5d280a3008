package ui.account.changephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

import account.AccountPageTestBase;
import okhttp3.FormBody;
import org.json.JSONObject;

/**
 * Change phone (account action 18): the safety inspection by the account's phone and its SMS code
 * open the change-phone page; the new number's own SMS code moves the account to it at the
 * sign-in stand-in and the account page comes back showing the new number (before, the page's submit
 * led into the inspection again); a number another account holds is refused with the server's message. The
 * change-phone page opened alone (action 19) sends the new number's code and changes the phone with it; with a SIM, the
 * carrier's masked number it binds on opening is refused, its SMS way still moves the account, and the carrier views show the SIM operator's terms.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneFragmentTest extends AccountPageTestBase {

    private static final String NEW_PHONE = "13900139033";

    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    private static void typeCode(PhoneAccountActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.getCurrentPage().getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Passes the inspection by the account's phone, then types the new number and its SMS code. */
    private PhoneAccountActivity changeTo(ActivityController<PhoneAccountActivity> controller, String phone) throws Exception {
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.getCurrentPageId() == UiId.INSPECT_SAFE_PAGE.ordinal(), 100);
        launcher.Launch.tap(activity.findViewById(R.id.tv_inspect_phone));
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI, 300);
        typeCode(activity, server.passport().smsCode(PHONE));
        idleUntil(() -> activity.getCurrentPage() instanceof ChangePhoneFragment, 300);
        assertEquals(UiId.CHANGE_PHONE.ordinal(), activity.getCurrentPageId());

        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        launcher.Launch.tap(activity.findViewById(R.id.tv_submit));
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI, 300);
        assertTrue(activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        typeCode(activity, server.passport().smsCode(phone));
        return activity;
    }

    @Test
    public void theInspectedAccountMovesToTheNewPhone() throws Exception {
        ActivityController<PhoneAccountActivity> controller = openAccountPage(18, null);
        PhoneAccountActivity activity = changeTo(controller, NEW_PHONE);
        idleUntil(() -> activity.getCurrentPageId() == UiId.UNDERLOGIN.ordinal(), 300);

        assertEquals(UiId.UNDERLOGIN.ordinal(), activity.getCurrentPageId());
        assertEquals(NEW_PHONE, serverProfile().getString("phone"));
        // the account page shows the new number (masked), as the user now has it
        idleUntil(() -> false, 20);
        assertEquals(NEW_PHONE.substring(0, 3) + "****" + NEW_PHONE.substring(7),
                ((android.widget.TextView) activity.findViewById(R.id.tv_bind_phone)).getText().toString());
        controller.destroy();
    }

    /** The uid of the account an SMS login with the phone signs into at the stand-in (an unknown phone gets a new one). */
    private String smsLoginUid(String phone) throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        return new JSONObject(login).getJSONObject("data").getJSONObject("userinfo").getString("uid");
    }

    /** The answer of a password login with the phone at the stand-in. */
    private JSONObject passwordLogin(String phone, String password) throws Exception {
        return new JSONObject(post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", phone).add("passwd", password).build()));
    }

    /** Action 19 opens the page itself: the new number's code moves the account with its password; the new number signs in, the old no longer. */
    @Test
    public void theChangePhonePageMovesTheAccountToTheNewNumber() throws Exception {
        String uid = serverProfile().getString("uid");
        String password = "Moved" + NEW_PHONE.substring(7);
        post("/pages/secure/password/chpasswd.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).add("newpass", password).build());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(19, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.psdk_normal_verify_layout).isShown(), 300);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(NEW_PHONE);
        launcher.Launch.tap(activity.findViewById(R.id.tv_submit));
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI, 300);
        typeCode(activity, server.passport().smsCode(NEW_PHONE));
        idleUntil(() -> activity.getCurrentPageId() == UiId.UNDERLOGIN.ordinal(), 300);

        assertEquals(UiId.UNDERLOGIN.ordinal(), activity.getCurrentPageId());
        assertEquals(NEW_PHONE, serverProfile().getString("phone"));
        assertEquals(uid, passwordLogin(NEW_PHONE, password).getJSONObject("data").getJSONObject("userinfo").getString("uid"));
        assertEquals(uid, smsLoginUid(NEW_PHONE));
        assertNotEquals(uid, smsLoginUid(PHONE));
        controller.destroy();
    }

    @Test
    public void aNumberOfAnotherAccountIsRefusedAndThePhoneStays() throws Exception {
        // the seeded e-mail account owns this number
        String taken = "13900000001";
        ActivityController<PhoneAccountActivity> controller = openAccountPage(18, null);
        PhoneAccountActivity activity = changeTo(controller, taken);
        String refusal = "phone already bound to another account";
        idleUntil(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 300);

        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, serverProfile().getString("phone"));
        controller.destroy();
    }

    /** With a SIM of the account's number, opening the page binds the carrier's masked number: refused, the error shows, then the SMS way. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void withASimTheMaskedNumberIsRefusedAndTheSmsWayMovesTheAccount() throws Exception {
        sim("46001", PHONE); // China Unicom's
        PassportPrefs.setOpenCuccMobileVerify(true); // the carrier's verify switch, which gates the page's carrier check
        String uid = serverProfile().getString("uid");
        launcher.Launch.run("intent:#Intent;component=" + ApplicationProvider.getApplicationContext().getPackageName()
                        + "/org.velreren.android.video.ui.account.PhoneAccountActivity;i.actionid=19;end", 3,
                "clicktext:确定", "text:et_phone=" + NEW_PHONE, "click:tv_submit", "wait:2");
        assertEquals(PHONE, server.passport().phoneOfAccount(uid));
        String code = server.passport().smsCode(NEW_PHONE);
        for (int i = 0; i < code.length(); i++) {
            int box = BOXES[i];
            ((EditText) launcher.Launch.find(null, view -> view.getId() == box)).setText(code.substring(i, i + 1));
        }
        idleUntil(() -> NEW_PHONE.equals(server.passport().phoneOfAccount(uid)), 300);

        assertEquals(NEW_PHONE, server.passport().phoneOfAccount(uid));
    }

    /** The page's one-tap way hands the sign-in server the carrier's token of the SIM's number, which it redeems (not the masked number). */
    @Test
    public void theOneTapWayHandsOnTheCarriersToken() throws Exception {
        sim("46001", PHONE); // China Unicom's
        ActivityController<PhoneAccountActivity> controller = openAccountPage(19, null);
        String[] answer = new String[1];
        new app.account.phone.LoginFlowHelper().fetchCarrierNumber(controller.get(), 4, new app.account.phone.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                answer[0] = "redeemed";
            }

            @Override
            public void onError(String code, String message) {
                answer[0] = code + " " + message;
            }
        });
        idleUntil(() -> answer[0] != null, 300);

        assertEquals("redeemed", answer[0]);
        controller.destroy();
    }

    /** The carrier views' terms are those of the SIM's operator (China Unicom's here). */
    @Test
    public void theCarrierViewsShowTheSimOperatorsTerms() throws Exception {
        sim("46001", PHONE); // China Unicom's
        ActivityController<PhoneAccountActivity> controller = openAccountPage(19, null);
        android.widget.TextView terms = new android.widget.TextView(controller.get());
        new app.account.phone.LoginFlowHelper().showProtocolText(controller.get(), terms);

        assertEquals(controller.get().getString(R.string.psdk_protocol_witi_cucc), terms.getText().toString());
        controller.destroy();
    }
}
