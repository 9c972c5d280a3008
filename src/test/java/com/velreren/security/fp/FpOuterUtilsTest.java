/*
 * Writes fingerprint values straight into the app's shared prefs, so no fingerprint is worked out
 * on the device. The tests then check that FpOuterUtils and module action 104 read those values
 * back.
 */
package com.velreren.security.fp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.velreren.security.fp.impl.FingerPrintSpImpl;
import com.velreren.security.fp.util.FpOuterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;

/** The device fingerprint the SDK cached in the app's prefs, read through FpOuterUtils and the module. */
@RunWith(RobolectricTestRunner.class)
public class FpOuterUtilsTest {

    @Test
    public void cachedFingerprintIsServedAndSavedForBi() {
        Context context = ApplicationProvider.getApplicationContext();
        // The module call below takes no context, so the app context is set on QyContext first.
        QyContext.setAppContext(context);
        SharedPrefs.putString2(context, "DFP_CACHED", "dfp-1", true);

        assertEquals("dfp-1", FpOuterUtils.getCachedDfp(context));
        // Besides returning the cached value, action 104 copies it into the bi4sdk prefs file
        // under BI_FINGER_PRINT, as the next assert shows.
        Object fp = FingerPrintModule.getInstance().getDataFromModule(new FingerPrintExBean(104));
        assertEquals("dfp-1", fp);
        assertEquals("dfp-1", SharedPrefs.getString(context, "BI_FINGER_PRINT", "", "bi4sdk"));
    }

    @Test
    public void valueTheSdkStoresInANamedFileIsReadBackFromIt() {
        Context context = ApplicationProvider.getApplicationContext();
        // The arguments are file name, key and value, so the read passes the file name last.
        new FingerPrintSpImpl().set(context, "fp_store", "fp_key", "fp-value");

        assertEquals("fp-value", SharedPrefs.getString(context, "fp_key", "", "fp_store"));
    }
}
