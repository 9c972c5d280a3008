package com.iqiyi.mall.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: video playback in the content and prize viewers (FFPlayerView on the player core). */
@RunWith(RobolectricTestRunner.class)
// The host (Robolectric) stands in for the device: the player module is instrumented so its System.loadLibrary
// calls for the native core are no-ops there.
@Config(instrumentedPackages = "com.iqiyi.mall.player")
public class FFPlayerViewTest {

    @Test
    public void aVideoIsPreparedAndPlaysOnceItsSurfaceIsThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FFPlayerView player = new FFPlayerView(activity);
        FFPlayerParams params = new FFPlayerParams();
        params.setTvid("123456");
        player.setPlayerParams(params);

        // no surface yet: the play request waits
        player.resumePlayer();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getPlayerCoreState());

        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertTrue(player.isPlaying());

        player.pausePlayer();
        assertEquals(2, player.getPlayerCoreState());
    }
}
