package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.FFApplication;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: logout from the settings screen. After the app's start (consent given: initSdks starts the
 * login SDK with the app's listener), a signed-in user taps logout: the login SDK signs the user
 * out and the app forgets the account. (initSdks runs once a process: a JVM of its own.)
 */
@RunWith(RobolectricTestRunner.class)
public class FFSettingActivityTest extends FanApiTestBase {

    @After
    public void forgetConsent() { // the app's preferences outlive this test's Application
        AppPrefs.getInstance().remove("KEY_FIRST_LAUNCH");
    }

    @Test
    public void logoutSignsTheUserOut() {
        FFApplication app = ApplicationProvider.getApplicationContext();
        AppPrefs.getInstance().putBoolean("KEY_FIRST_LAUNCH", false);
        FFApplication.initSdks(app);
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("7");
        response.cookie_qencry = "cookie-setting";
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(response);
        AppContext.saveUserInfo(user); // as the login pages do once the server said yes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cookie-setting", UserInfoGetter.getInstance().getUserAuthCookie());

        FFSettingActivity page = Robolectric.buildActivity(FFSettingActivity.class).setup().get();
        View logout = page.findViewById(R.id.tv_loginout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppContext.isLoggedIn());
        assertFalse(UserInfoGetter.getInstance().hasLogin());
        assertTrue(UserInfoGetter.getInstance().getUserAuthCookie().isEmpty());
    }

    /**
     * Job: 绑定微博. A signed-in user taps the row, then 打开 on the notice: Weibo (the stand-in) authorizes its
     * signed-in account, the server keeps the binding and the row shows 已绑定; a second tap opens the unbind tip.
     */
    @Test
    public void bindingWeiboByTapsThenTheRowOpensTheUnbindTip() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-bind-weibo");
        FFSettingActivity page = Robolectric.buildActivity(FFSettingActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        View row = page.findViewById(R.id.item_wb);
        View bound = row.findViewById(R.id.tv_value);
        tap(root, row);
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View open = shown(dialog, page.getString(R.string.open));
        // the notice takes every touch: a finger reaches its 打开, not the row under it
        assertThrows(IllegalStateException.class, () -> launcher.Launch.find(page, view -> view == row));
        tap(dialog, launcher.Launch.find(page, view -> view == open));
        await(bound::isShown);
        assertTrue(bound.isShown()); // 已绑定
        com.google.gson.JsonObject weibo = server.fan().table("thirdParty").get(0).getAsJsonObject().getAsJsonObject("cookie-bind-weibo");
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(seed.getAsJsonObject("weibo").get("signedIn").getAsString(), weibo.get("weiboId").getAsString()); // the device's Weibo account
        tap(root, row);
        startedPage(FFUnBindTipActivity.class);
        UserInfoGetter.getInstance().clear();
    }

    /** A finger's tap on the view of the page as laid out, then the tap's click runs. */
    private static void tap(View root, View view) {
        shown(root, "");
        launcher.Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
