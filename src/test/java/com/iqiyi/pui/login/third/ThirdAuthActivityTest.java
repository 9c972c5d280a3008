package com.iqiyi.pui.login.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ and Weibo logins as ThirdLoginLauncher starts them: the listener waits in ThirdLoginHolder,
 * the auth activity asks the SDK, and without the QQ/Weibo app the login fails: the listener gets
 * one null result, is cleared, and the activity closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdAuthActivityTest {

    private final List<Bundle> results = new ArrayList<>();

    private void awaitResult() {
        ThirdLoginHolder.getInstance().listener = new LoginResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                results.add(bundle);
            }
        };
    }

    @After
    public void clearHolder() {
        ThirdLoginHolder.getInstance().listener = null;
    }

    @Test
    public void qqLoginWithoutQqReportsFailureOnceAndCloses() {
        awaitResult();
        Activity activity = Robolectric.buildActivity(QQAuthActivity.class).setup().get();

        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertNull(ThirdLoginHolder.getInstance().listener);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weiboLoginWithoutWeiboReportsFailureOnceAndCloses() {
        awaitResult();
        Activity activity = Robolectric.buildActivity(WbAuthActivity.class).setup().get();

        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertNull(ThirdLoginHolder.getInstance().listener);
        assertTrue(activity.isFinishing());
    }
}
