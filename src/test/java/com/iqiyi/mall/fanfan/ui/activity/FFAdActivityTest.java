package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import java.time.Duration;

/**
 * Job: the splash ad. FFAdActivity shows the ad cached by the main screen (its picture from the ad
 * server), counts down and then goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class) // the host decodes pictures as a phone does (Fresco reuses its bitmaps)
public class FFAdActivityTest extends FanApiTestBase {

    @Test
    public void showsTheCachedAdThenGoesOnToMainWhenTheCountdownEnds() throws Exception {
        String img = "http://127.0.0.1:" + server.port() + "/img/ad_launch.png";
        Ads ad = new Gson().fromJson("{\"id\":\"ad-launch-1\",\"img\":\"" + img + "\"}", Ads.class);
        AppPrefs.getInstance().putString("KEY_AD_IMG", ad.getImg());
        AppPrefs.getInstance().putString("KEY_AD_JSON", new Gson().toJson(ad));
        ActivityController<FFAdActivity> controller = Robolectric.buildActivity(FFAdActivity.class).setup();
        FFAdActivity activity = controller.get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // the window manager's part
        SimpleDraweeView picture = activity.findViewById(R.id.sdv_ad);
        await(() -> picture.getHierarchy().hasImage());
        assertTrue(picture.getHierarchy().hasImage());
        assertFalse(activity.isFinishing());
        assertFalse(activity.navigated);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.navigated);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
