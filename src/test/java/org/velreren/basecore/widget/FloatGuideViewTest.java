/*
 * Lays a FloatGuideView over a full-size clickable View inside a 400 by 400 FrameLayout, then taps
 * the centre three times: before the mask, with setMaskEnable(true), and after dismiss. The click
 * count on the view beneath goes 1, 1, 2. This shows the masked guide consumes the touch and that
 * dismiss removes it from its parent, so touches reach the view below again.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/** The float guide laid over a screen: with its mask on it takes every touch until it is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class FloatGuideViewTest {

    /**
     * DOWN then UP 50 ms later at the same point makes a click. A View posts the click to the
     * looper on ACTION_UP, so the looper is idled before counts are read.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void maskedGuideBlocksTheScreenUntilDismissed() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout screen = new FrameLayout(host.get());
        View below = new View(host.get());
        final AtomicInteger clicks = new AtomicInteger();
        below.setOnClickListener(v -> clicks.incrementAndGet());
        screen.addView(below, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FloatGuideView guide = new FloatGuideView(host.get(), null);
        // Added after the view beneath it, so it is on top and gets touches first.
        screen.addView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        host.get().setContentView(screen);
        // Measured and laid out by hand at 400 px so that the tap at 200, 200 falls inside both
        // children.
        screen.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 400, 400);

        // without its mask the guide lets touches through to the screen
        tap(screen, 200, 200);
        assertEquals(1, clicks.get());

        guide.setMaskEnable(true);
        tap(screen, 200, 200);
        assertEquals(1, clicks.get());
        assertEquals(screen, guide.getParent());

        guide.dismiss();
        assertNull(guide.getParent());
        tap(screen, 200, 200);
        assertEquals(2, clicks.get());
        host.pause().stop().destroy();
    }
}
