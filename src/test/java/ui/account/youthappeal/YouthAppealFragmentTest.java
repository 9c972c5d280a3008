package ui.account.youthappeal;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;
import okhttp3.FormBody;

/**
 * The youth-mode appeal page (account action 50) in its ID-number step: the tail of the ID number
 * verified earlier in the appeal is checked at the sign-in stand-in, which hands back the token,
 * and the page goes on to the youth-mode settings.
 */
@RunWith(RobolectricTestRunner.class)
public class YouthAppealFragmentTest extends AccountPageTestBase {

    @Test
    public void rightIdTailClosesTheAppealWithTheToken() throws Exception {
        String cookie = PassportAccountInfo.getAuthCookie();
        String process = new JSONObject(post("/appeal/teenager/check.action", new FormBody.Builder().add("authcookie", cookie).build()))
                .getJSONObject("data").getString("process_id");
        post("/appeal/teenager/verify_identity.action", new FormBody.Builder().add("authcookie", cookie).add("process_id", process)
                .add("real_name", "Li Lei").add("id_card", "110101199003071234").build());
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
}
