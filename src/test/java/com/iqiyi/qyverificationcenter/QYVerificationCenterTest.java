/*
 * Calls QYVerificationCenter.verification with a slide-captcha config and waits on a latch that
 * onCaptcha releases. It then reads the activity intent Robolectric recorded, to check that
 * WebViewActivity was started with a URL carrying the config's token, dfp and captcha type.
 * Finally it calls userCancel and checks the failure code the callback stored.
 */
package com.iqiyi.qyverificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A captcha of a chosen type opens the verify page at once with its token and type; the user closing it reports a cancel. */
@RunWith(RobolectricTestRunner.class)
public class QYVerificationCenterTest {

    @Test
    public void slideCaptchaOpensVerifyPageAndCancelIsReported() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        BioCacheManager.getInstance().setApplication(app);
        final CountDownLatch captcha = new CountDownLatch(1);
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, hand the code back to the test.
        final String[] failCode = new String[1];
        VerifiyConfig config = new VerifiyConfig.Bulider()
                .setToken("tk1")
                .setDfp("dfp1")
                .setCaptchaType(QYVerifyConstants.CaptchaType.SLIDECODE)
                .createVerifiyConfig();

        QYVerificationCenter.verification(config, new VerifyCallBack() {
            @Override
            public void onCaptcha(String data) {
                captcha.countDown();
            }

            @Override
            public void onFail(String code, String msg) {
                failCode[0] = code;
            }

            @Override
            public void onSuccess(String token) {
            }
        });
        // onCaptcha may arrive off the test thread, so the latch bounds the wait at five seconds,
        // and the assertion fails if the callback never comes.
        assertTrue(captcha.await(5, TimeUnit.SECONDS));

        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("url");
        assertTrue(url, url.contains("token=tk1") && url.contains("dfp=dfp1") && url.contains("captchaType=slidecode"));

        QYVerificationCenter.userCancel();
        // This is checked right after userCancel with no wait, so onFail must already have run by
        // the time userCancel returns.
        assertEquals("B00008", failCode[0]);
    }
}
