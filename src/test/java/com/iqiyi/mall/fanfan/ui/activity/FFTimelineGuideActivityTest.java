package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the timeline guide. Each tip shows, and a finger's tap anywhere on the guide moves to the
 * next tip; after the last the guide closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFTimelineGuideActivityTest extends FanApiTestBase {

    @Before
    @After
    public void firstTip() throws Exception {
        // the guide's step is kept for the process (it is shown once); other tests open it from its first tip
        java.lang.reflect.Field step = FFTimelineGuideActivity.class.getDeclaredField("tipStep");
        step.setAccessible(true);
        step.setInt(null, 0);
    }

    @Test
    public void eachTipShowsAndATapMovesOn() {
        FFTimelineGuideActivity guide = Robolectric.buildActivity(FFTimelineGuideActivity.class).setup().get();
        View root = guide.getWindow().getDecorView();
        for (int tip : new int[]{R.string.fan3_guide_tip_1, R.string.fan3_guide_tip_2, R.string.fan3_guide_tip_3}) {
            View shown = shown(root, guide.getString(tip));
            assertNotNull(shown);
            launcher.Launch.tap(shown);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void openedAgainAfterFinishingItStartsFromTheFirstTip() {
        for (int opening = 1; opening <= 2; opening++) { // finished once, then opened again by its route
            FFTimelineGuideActivity guide = Robolectric.buildActivity(FFTimelineGuideActivity.class).setup().get();
            View root = guide.getWindow().getDecorView();
            for (int tip : new int[]{R.string.fan3_guide_tip_1, R.string.fan3_guide_tip_2, R.string.fan3_guide_tip_3}) {
                View shown = shown(root, guide.getString(tip));
                assertNotNull("opening " + opening, shown);
                launcher.Launch.tap(shown);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("opening " + opening, guide.isFinishing());
        }
    }
}
