/*
 * Both tests register the passport module with ModuleManager, run ReactNativeBootstrap.init and
 * store a signed-in UserInfo in the passport's AppContext. Only then do they build the RN host and
 * call QYRNUserModule through JsBridge. An answer's value is the first argument the module handed
 * its callback or promise, with maps turned into plain Java maps. The second test also installs a
 * BridgeHolder bridge whose isLogin and isVip read the passport. signOut resets both static
 * settings after every test, so the next one starts with an empty UserInfo and a plain StubBridge.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.qyreact.bridge.StubBridge;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.Map;

/**
 * Job: user info for JS. JS asks the user module of the app's RN host for the user; the promise
 * resolves with the signed-in user's id, name, icon and cookie as the passport module (registered
 * at the app's start) holds them. isLogin and isVip answer from the host's bridge, each its own
 * question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class UserModuleTest {

    @After
    public void signOut() {
        AppContext.setUserInfo(new UserInfo());
        BridgeHolder.setBridge(new StubBridge());
    }

    @Test
    public void userInfoResolvesWithTheSignedInUser() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // Registered before init and before the host exists; each test does this itself.
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        ReactNativeBootstrap.init(app);
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1001");
        response.uname = "fan1001";
        response.icon = "http://127.0.0.1/icon/1001.png";
        // cookie_qencry is the value the module is expected to hand back as userCookie.
        response.cookie_qencry = "cookie-1001";
        user.setLoginResponse(response);
        AppContext.setUserInfo(user);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));

        // A null answer means no callback fired within JsBridge's 10 s wait.
        JsBridge.Answer answer = js.call(js.module("QYRNUserModule"), "getUserInfo");

        assertNotNull(answer);
        Map<?, ?> info = (Map<?, ?>) answer.value();
        // The whole map is the failure message, so a missing or renamed key is visible.
        assertEquals(info.toString(), "1001", info.get("userId"));
        assertEquals("fan1001", info.get("userName"));
        assertEquals("http://127.0.0.1/icon/1001.png", info.get("userIcon"));
        assertEquals("cookie-1001", info.get("userCookie"));
    }

    @Test
    public void isLoginAndIsVipAnswerTheirOwnQuestion() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        ReactNativeBootstrap.init(app);
        // a host bridge answering from the passport
        BridgeHolder.setBridge(new StubBridge() {
            @Override
            public boolean isLogin() {
                // Reads login state from AppContext, where the user set below is stored.
                return AppContext.isLogin();
            }

            @Override
            public boolean isVip() {
                // Delegates to the module's own VIP check.
                return UserModule.isVipValid();
            }
        });
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1002");
        // Only an id and a cookie: nothing here marks the user as VIP, and the isVip answer below
        // is expected to be false.
        response.cookie_qencry = "cookie-1002";
        user.setLoginResponse(response);
        AppContext.setUserInfo(user);
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));

        // True for the user stored with status LOGIN and false for VIP: the two calls get
        // different answers, so each reaches its own bridge method.
        assertEquals(true, js.call(js.module("QYRNUserModule"), "isLogin").value());
        assertEquals(false, js.call(js.module("QYRNUserModule"), "isVip").value());
    }
}
