package com.velreren.baselib.privacy;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy-gated device data: read while the user agreed, cached for the delegate's duration, not read again without agreement. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyApiTest {

    private static final class Delegate implements PrivacyDelegate {
        boolean enabled;
        long cacheSeconds = 3600;
        final Context context;

        Delegate(Context context, boolean enabled) {
            this.context = context;
            this.enabled = enabled;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean hasPermission(Context context) {
            return true;
        }

        @Override
        public long getCacheDuration(int type) {
            return cacheSeconds;
        }
    }

    @After
    public void tearDown() {
        PrivacyApi.setDelegate(null);
    }

    @Test
    public void androidIdIsReadOnceAgreedThenCachedAndWithheldWithoutAgreement() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Delegate delegate = new Delegate(context, true);
        PrivacyApi.setDelegate(delegate);

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        assertEquals("first-id", PrivacyApi.getPhoneAndId(context));

        // Within the cache duration the stored value is answered, not a new read.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        assertEquals("first-id", PrivacyApi.getPhoneAndId(context));

        // Once the cache duration is over, the system is read again.
        delegate.cacheSeconds = 0;
        Thread.sleep(5);
        assertEquals("second-id", PrivacyApi.getPhoneAndId(context));

        // Without the user's agreement the system is not read: the stored value comes back.
        delegate.enabled = false;
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "third-id");
        assertEquals("second-id", PrivacyApi.getPhoneAndId(context));
    }
}
