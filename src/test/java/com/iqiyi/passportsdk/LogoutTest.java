/*
 * Signs a user in, sends the passport module its logout action, and checks that the local login
 * ends at once while the server's answer for the old cookie changes from the signed-in code to
 * A00001.
 */
package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;

/** Logout through the passport module (action 201, as the settings screen sends it): the user is dropped and the session ends at the server. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends PassportStandInTestBase {

    private String serverCode(String cookie) throws Exception {
        // Posts the cookie to the user-info endpoint and returns only the code field of the JSON
        // reply.
        return new JSONObject(post("/apis/user/info.action", new FormBody.Builder().add("authcookie", cookie).build())).getString("code");
    }

    @Test
    public void moduleLogoutEndsTheSessionAtTheServer() throws Exception {
        signIn("13300133000");
        String cookie = PassportAccountInfo.getAuthCookie();
        assertEquals("A00000", serverCode(cookie));

        PassportModuleV2.getPassportExtraModule().sendDataToModule(PassportExBean.obtain(201));

        // Checked before any idling, so the local logout must happen inside sendDataToModule
        // itself.
        assertFalse(AppContext.isLogin());
        // Polls up to 3000 rounds of 10 ms, about 30 s, idling the main looper each round so
        // posted logout work can run; stops as soon as the code changes.
        for (int i = 0; i < 3000 && "A00000".equals(serverCode(cookie)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("A00001", serverCode(cookie));
    }
}
