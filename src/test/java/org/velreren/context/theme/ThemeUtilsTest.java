/*
 * Switches the app between night and day resources using ThemeUtils.applyNightMode. It checks both
 * the resources in use and AppCompat's default night mode after each switch, so the two have to
 * move together.
 */
package org.velreren.context.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching the app's resources to night mode and back, as the start does. */
@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    @Test
    public void applyNightModeSwitchesTheResourcesInUse() {
        Context context = ApplicationProvider.getApplicationContext();

        ThemeUtils.applyNightMode(context, true);
        // isNightThemeRes reads the context's current resources, so it shows whether the switch
        // reached them.
        assertTrue(ThemeUtils.isNightThemeRes(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Switching back has to clear both flags, not just leave night mode unset.
        ThemeUtils.applyNightMode(context, false);
        assertFalse(ThemeUtils.isNightThemeRes(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
