package com.iqiyi.qyverificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.qyverification.QYVerificatonSDK;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;
import com.iqiyi.qyverificatoncenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The verification centre's own page, opened the way the mall page asks for its slide check
 * (QYVerificatonSDK after the app's start set it up): the page loads the slide captcha for the
 * caller's token from the base-URL setting's server, and the captcha page's answer through the page's JS bridge (closing with
 * RESULT_OK and the passed token) closes it and hands the caller that token.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPageTest extends PassportStandInTestBase {

    @Test
    public void thePassedSlideCaptchaHandsTheCallerItsToken() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // as FFApplication.initSdks and MallReactNativeActivity set the SDK up
        QYVerificatonSDK.init(app, "346", "channel", "02023731010000000000");
        Activity mallPage = Robolectric.buildActivity(Activity.class).setup().get();
        QYVerificatonSDK.initData(mallPage, "uid-1", "dfp-1");
        AtomicReference<String> answer = new AtomicReference<>();
        QYVerificatonSDK.verification(new VerifiyConfig.Bulider().setDfp("dfp-1").setToken("tk-7").setScene("其他")
                .setCaptchaType("slidecode").setDarkMode(false).createVerifiyConfig(), new VerifyCallBack() {
            @Override
            public void onCaptcha(String code) {
            }

            @Override
            public void onFail(String code, String msg) {
                answer.set("failed " + code);
            }

            @Override
            public void onSuccess(String token) {
                answer.set(token);
            }
        });
        Intent opened = null;
        for (int i = 0; i < 500 && opened == null; i++) {
            opened = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(opened);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
        WebView view = page.get().findViewById(R.id.litewebview);
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(base + "/") && loaded.contains("token=tk-7") && loaded.contains("captchaType=slidecode"));
        Object bridge = shadowOf(view).getJavascriptInterface("IqiyiJsBridge");
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, "{\"type\":\"JSBRIDGE_CLOSE_PAGE\",\"request\":{\"result\":\"RESULT_OK\",\"token\":\"tk-7-passed\"}}");

        assertTrue(page.get().isFinishing());
        assertEquals("tk-7-passed", answer.get());
        page.destroy();
    }
}
