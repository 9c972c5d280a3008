package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
}
