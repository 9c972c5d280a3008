/*
 * Boots passport as the app does, signs a phone in, opens MultiEditInfoActivity and saves a new
 * nickname typed into its name field. The save completes asynchronously, so the test polls the
 * main looper until the locally stored nickname changes. It then asks the server's user-info
 * endpoint with the same authcookie, which shows the server stored the nickname too, not only the
 * device.
 */
package org.velreren.android.video.ui.account.editinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;

/** The profile page after registration: the nickname typed in is saved at the sign-in stand-in and on the device. */
@RunWith(RobolectricTestRunner.class)
public class MultiEditInfoActivityTest extends PassportStandInTestBase {

    @Test
    public void savedNicknameReachesTheServerAndTheLocalUser() throws Exception {
        // the app's passport set-up (PassportBootstrap): its image loader, functions and UI hooks
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(ApplicationProvider.getApplicationContext()).setFrescoEnabled(true).build());
        // Init comes before signIn and before the activity is built, since both of them go through
        // the context this call sets up.
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        signIn("13800138011");
        ActivityController<MultiEditInfoActivity> controller = Robolectric.buildActivity(MultiEditInfoActivity.class).setup();
        MultiEditInfoActivity activity = controller.get();
        EditText nickname = activity.findViewById(R.id.psdk_half_info_edit_name);
        // The field is pre-filled with the nickname the account got at sign-in, which for phone
        // 13800138011 is "user-13800138011".
        assertEquals("user-13800138011", nickname.getText().toString());

        nickname.setText("NewNick2026");
        activity.findViewById(R.id.psdk_half_info_save).performClick();
        // Polls up to 3000 rounds of 10 ms (about 30 s at most), idling the main looper each round
        // so callbacks posted from the network thread run, and stops as soon as the local nickname
        // matches.
        for (int i = 0; i < 3000 && !"NewNick2026".equals(PassportAccountInfo.getNickname()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Asserted after the loop, so a timeout fails here instead of passing unnoticed.
        assertEquals("NewNick2026", PassportAccountInfo.getNickname());
        String info = post("/apis/user/info.action", new FormBody.Builder().add("authcookie", PassportAccountInfo.getAuthCookie()).build());
        // The server's answer nests the nickname under data.userinfo.
        assertEquals("NewNick2026", new JSONObject(info).getJSONObject("data").getJSONObject("userinfo").getString("nickname"));
        // Destroying the controller ends the activity so it does not carry into later tests.
        controller.destroy();
    }
}
