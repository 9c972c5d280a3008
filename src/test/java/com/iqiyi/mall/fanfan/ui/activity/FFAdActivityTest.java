package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.beans.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 3, the splash ad: FFAdActivity shows the ad cached by the main screen, counts down and then
 * goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FFAdActivityTest {

    @Test
    public void showsTheCachedAdThenGoesOnToMainWhenTheCountdownEnds() {
        Ads ad = new Gson().fromJson("{\"id\":\"ad-launch-1\",\"img\":\"asset:///ad_launch.png\"}", Ads.class);
        AppPrefs.getInstance().putString("KEY_AD_IMG", ad.getImg());
        AppPrefs.getInstance().putString("KEY_AD_JSON", new Gson().toJson(ad));
        FFAdActivity activity = Robolectric.buildActivity(FFAdActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertFalse(activity.navigated);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.navigated);
        assertTrue(activity.isFinishing());
    }
}
