/*
 * Opens the guide directly with a count of 2 in its param bundle and checks that its animation
 * view is showing and the page is still open. It then taps that view and expects the page to
 * finish.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the viewer's guide (here its second showing, the double-tap hint): a finger's tap on the
 * guide closes it before its animation ends.
 */
@RunWith(RobolectricTestRunner.class)
public class FFBrowseContentGuideActivityTest extends FanApiTestBase {

    @Test
    public void aTapClosesTheDoubleTapGuide() {
        Bundle param = new Bundle();
        // The count goes in as a string inside the "param" bundle, under the same key the viewer
        // keeps in its prefs.
        param.putString("KEY_BROWSE_CONTENT_COUNT", "2");
        FFBrowseContentGuideActivity guide = Robolectric.buildActivity(FFBrowseContentGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFBrowseContentGuideActivity.class).putExtra("param", param)).setup().get();
        View animation = guide.findViewById(R.id.iv_opration_tips);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertFalse(guide.isFinishing());

        shown(guide.getWindow().getDecorView(), ""); // lays the guide out
        launcher.Launch.tap(animation);
        // The tap's click is posted to the main looper, so the looper is idled before checking
        // that the page is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }
}
