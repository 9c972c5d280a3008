/*
 * Checks two things through the SDK's static state. First, saving a UserInfo built around a
 * LoginResponse makes AppContext report a login and makes PassportAccountInfo expose its cookie,
 * uid and name, while the app's LogoutListener hears each change in order. Second, API interfaces
 * yield HttpRequest2 objects whose URL or encrypted body targets the host named by the
 * PassportHost system property, carrying the device id among the common parameters. Both tests
 * share process-wide state (the property, the current user and the fingerprint module), so
 * tearDown resets it after each test.
 */
package com.iqiyi.psdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import app.deviceid.DeviceIdProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.zalvofen.api.IZalvofenApi;
import com.velreren.security.fp.FingerPrintModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK core: the logged-in user that the app reads (login state, authcookie, uid) with the
 * app's listener told of login, change and logout; and the request interfaces turned into
 * requests for the passport host the setting names, sent through the app's RequestSender.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /**
     * Undoes what either test may have set, so a later test in this JVM starts with no host
     * override, no logged-in user and no fingerprint module.
     */
    @After
    public void tearDown() {
        System.clearProperty(PassportHost.PROPERTY);
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    /**
     * Builds a logged-in user: LOGIN status plus a LoginResponse whose cookie_qencry is what
     * PassportAccountInfo.getAuthCookie reads back in the test below.
     */
    private static UserInfo loggedIn(String uid, String cookie, String name) {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId(uid);
        response.cookie_qencry = cookie;
        response.uname = name;
        UserInfo userInfo = new UserInfo();
        userInfo.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        userInfo.setLoginResponse(response);
        return userInfo;
    }

    /**
     * The expected events are exactly login, changed, logout in that order: the first save from
     * logged-out counts as a login, and re-saving the edited copy counts as a change, not a second
     * login.
     */
    @Test
    public void userChangesReachTheAppListener() {
        List<String> events = new ArrayList<>();
        LogoutListener listener = new LogoutListener() {
            @Override
            public void onLoginUserInfoChanged() {
                events.add("changed");
            }

            @Override
            public void onLogin() {
                events.add("login");
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        };
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder().build(), listener, true);
        assertFalse(AppContext.isLogin());
        // Logged out, the auth cookie reads as an empty string rather than null.
        assertEquals("", PassportAccountInfo.getAuthCookie());

        AppContext.saveUserInfo(loggedIn("1000001", "cookie-1", "a"));
        assertTrue(AppContext.isLogin());
        assertEquals("cookie-1", PassportAccountInfo.getAuthCookie());
        assertEquals("1000001", PassportAccountInfo.getUid());

        // The copy's LoginResponse is a separate object, so setting uname on it leaves the current
        // user unchanged until the copy is saved.
        UserInfo copy = AppContext.getUserInfoCopy();
        assertNotSame(AppContext.getCurrentUser().getLoginResponse(), copy.getLoginResponse());
        copy.getLoginResponse().uname = "b";
        AppContext.saveUserInfo(copy);
        assertEquals("b", PassportAccountInfo.getUserName());

        AppContext.logout();
        assertFalse(AppContext.isLogin());
        assertEquals("", PassportAccountInfo.getAuthCookie());
        assertEquals(3, events.size());
        assertEquals("login", events.get(0));
        assertEquals("changed", events.get(1));
        assertEquals("logout", events.get(2));
    }

    @Test
    public void requestInterfaceBuildsRequestsForTheSetHost() throws Exception {
        // Every URL built below must start with this host, and tearDown clears the property
        // afterwards.
        System.setProperty(PassportHost.PROPERTY, "http://127.0.0.1:8099/");
        List<HttpRequest2> sent = new ArrayList<>();
        // This RequestSender only records requests, so the end of the test can check that
        // sendRequest hands over the very same object.
        PassportConfig config = new PassportConfig.Builder().setPassportApi(new com.iqiyi.passportsdk.http.RequestSender() {
            @Override
            public <T> void execute(HttpRequest2 request) {
                sent.add(request);
            }
        }).setFunctions(new DefaultPassportConfig()).build();
        // The fingerprint module is registered before init because the SDK's common parameters
        // read it.
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(ApplicationProvider.getApplicationContext(), config, null, true);
        // The expected device parameter comes from the same DeviceIdProvider, so the check does
        // not depend on a fixed id.
        String device = "device_id=" + DeviceIdProvider.getDeviceId(ApplicationProvider.getApplicationContext());

        // a GET carries its arguments and the SDK's common parameters (this device's id) in its signed URL
        String get = AppContext.getPbApi().verifySmsCode("86", "123456", "13900000008", "1", "cookie-1", "", "").getUrl();
        assertTrue(get, get.startsWith("http://127.0.0.1:8099/apis/phone/new_verify_cellphone_authcode.action?"));
        // Wrapping the query in '&' makes each contains check match a whole key=value pair; for
        // example, "&type=3&" would not match a pair type=30.
        String query = "&" + get.substring(get.indexOf('?') + 1) + "&";
        assertTrue(get, query.contains("&cellphoneNumber=13900000008&") && query.contains("&" + device + "&") && query.contains("&qd_sf="));
        // a POST in its signed body
        HttpRequest2<JSONObject> request = AppContext.createApi(IZalvofenApi.class).generate_opt("cookie-1", 3);
        assertEquals("http://127.0.0.1:8099/apis/user/generate_opt.action", request.getUrl());
        // Method code 1 is the POST that the comment above names.
        assertEquals(1, request.getMethod());
        // The encrypt_str parameter carries the signed body as &-joined pairs, so the same
        // wrapping trick is applied to it.
        String body = "&" + request.getParams().get("encrypt_str") + "&";
        assertTrue(body, body.contains("&authcookie=cookie-1&") && body.contains("&type=3&") && body.contains("&" + device + "&"));

        // The identity check below shows that sendRequest passed this request object itself to the
        // config's RequestSender.
        AppContext.getHttpClient().sendRequest(request);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0) == request);
    }
}
