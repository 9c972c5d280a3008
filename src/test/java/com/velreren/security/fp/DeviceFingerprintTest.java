package com.velreren.security.fp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.velreren.security.fp.util.FpOuterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device fingerprint on a fresh install: the account screen, opened as the app opens it, asks
 * the fingerprint module for it (action 104); the fingerprint SDK works it out on the device and
 * keeps it, and the passport requests then carry it (the module's action 101, through the app's
 * passport functions).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintTest extends PassportStandInTestBase {

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
    }

    @Test
    public void theAccountScreenHasTheFingerprintWorkedOutAndKept() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        startAccountScreen();
        assertEquals("", FpOuterUtils.getCachedDfp(context));

        openAccountScreen(30);
        idleMainLooperUntil(() -> !FpOuterUtils.getCachedDfp(context).isEmpty());

        String dfp = FpOuterUtils.getCachedDfp(context);
        assertTrue(dfp, dfp.matches("[0-9a-f]{32}"));
        assertEquals(dfp, StringUtils2.getDeviceFingerprint());
    }
}
