package ui.account.youthappeal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
import account.editinfo.ui.AvatarFileUtils;
import launcher.Launch;
import okhttp3.FormBody;

/**
 * The youth-mode appeal page (account action 50) in its ID-number step: the tail of the ID number
 * verified earlier in the appeal is checked at the sign-in stand-in, which hands back the token,
 * and the page goes on to the youth-mode settings. In its first step a phone typed and a photo taken
 * are submitted by taps, and the page shows that the result goes to that phone. On the launcher's phone,
 * from the identity step (account action 51): the real name and ID number verified, a phone typed and a
 * picture of the phone's gallery (storage allowed, the picture cropped by the phone's crop app) are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class YouthAppealFragmentTest extends AccountPageTestBase {

    /** Opens the account's appeal with its real name and ID number verified; its process id. */
    private String verifiedAppeal() throws Exception {
        String cookie = PassportAccountInfo.getAuthCookie();
        String process = new JSONObject(post("/appeal/teenager/check.action", new FormBody.Builder().add("authcookie", cookie).build()))
                .getJSONObject("data").getString("process_id");
        post("/appeal/teenager/verify_identity.action", new FormBody.Builder().add("authcookie", cookie).add("process_id", process)
                .add("real_name", "Li Lei").add("id_card", "110101199003071234").build());
        return process;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void photoAndPhoneSubmitTheAppeal() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        for (Intent asked : new Intent[]{new Intent("android.media.action.IMAGE_CAPTURE"), new Intent("com.android.camera.action.CROP")
                .setDataAndType(AvatarFileUtils.tempImageUri(app, AvatarFileUtils.tempImagePath(app, "EditPersonalTemp")), "image/*")}) {
            ResolveInfo camera = new ResolveInfo(); // the device's camera and cropper answer
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "device.camera";
            camera.activityInfo.name = "device.camera.Take";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(asked, camera);
        }
        Bundle extra = new Bundle();
        extra.putInt("youth_page_type", 0);
        extra.putString("youth_json_data", new JSONObject().put("real_name", "Li Lei").put("process_id", verifiedAppeal()).toString());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(50, extra);
        PhoneAccountActivity activity = controller.get();
        // the phone field comes first on the page, the photo after it
        String phone = "13700137001";
        ((android.widget.EditText) activity.findViewById(R.id.psdk_et_phone_num)).setText(phone);
        Launch.tap(activity.findViewById(R.id.psdk_click_upload_tv));
        idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null, 300);
        Launch.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.avatar_popup_menu_choice_one));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 300);
        answerCameraAndCropper(activity);
        idleUntil(() -> activity.findViewById(R.id.psdk_tv_submit_check).isEnabled(), 300);
        Launch.tap(activity.findViewById(R.id.psdk_tv_submit_check));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), phone), 300);

        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), phone));
        controller.destroy();
    }

    @Test
    public void rightIdTailClosesTheAppealWithTheToken() throws Exception {
        String process = verifiedAppeal();
        Bundle extra = new Bundle();
        extra.putInt("youth_page_type", 2);
        extra.putString("youth_json_data", new JSONObject().put("real_name", "Li Lei").put("process_id", process)
                .put("id_no_suffix_len", 6).toString());
        ActivityController<PhoneAccountActivity> controller = openAccountPage(50, extra);
        PhoneAccountActivity activity = controller.get();

        ((android.widget.EditText) activity.findViewById(R.id.psdk_et_tail_identity_card)).setText("071234");
        activity.findViewById(R.id.psdk_tv_tail_submit).performClick();
        idleUntil(activity::isFinishing, 300);

        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theIdentityStepThenAGalleryPictureSendTheAppeal() throws Exception {
        Launch.run("intent:#Intent;component=" + ApplicationProvider.getApplicationContext().getPackageName()
                        + "/org.velreren.android.video.ui.account.PhoneAccountActivity;i.actionid=51;end", 2,
                "text:et_real_name=李雷", "text:et_id_card=110101199003071234", "click:tv_submit", "wait:2",
                "text:psdk_et_phone_num=13700137002", "click:psdk_click_upload_tv", "click:avatar_popup_menu_choice_two",
                "clicktext:允许", "clicktext:Screenshot.png", "wait:3", "click:psdk_tv_submit_check", "wait:2");
        assertTrue(Launch.find(null, view -> view instanceof TextView && ((TextView) view).getText().toString()
                .equals("申诉已提交，审核结果将发送至 13700137002")).isShown());
    }
}
