package org.velreren.basecore.widget.depthimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.velreren.basecore.widget.draweeview.R;

import java.time.Duration;

/** The depth-image view on a screen: its placeholder picture, turning it by touch within the set angles, and surface levels. */
@RunWith(RobolectricTestRunner.class)
public class GLImageViewTest {

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, toX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void showsThePictureAndTurnsItByTouchWithinTheSetAngle() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        GLImageView view = new GLImageView(host.get(), null);
        host.get().setContentView(view);
        view.setPlaceHolderImage(R.drawable.anim_double_click_frame1);
        assertNotNull(view.sampleBuffer.getColorBitmap());

        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        // 20 degrees asked, 15 allowed; a drag over 80% of the width is 16 degrees (10 degrees a half width)
        view.setMaxX(20);
        drag(view, 900, 100);
        assertEquals(Math.toRadians(15), view.controller.getRotationX(), 1e-4);
        // the next drag starts where the last one left it: a quarter width to the right turns back 5 degrees
        drag(view, 100, 350);
        assertEquals(Math.toRadians(10), view.controller.getRotationX(), 1e-4);

        // with touch mode off the picture stays where it is
        view.setTouchModeEnabled(false);
        drag(view, 900, 100);
        assertEquals(Math.toRadians(10), view.controller.getRotationX(), 1e-4);

        // the surface going away clears the scene and lets the picture go
        view.surfaceDestroyed(view.getHolder());
        assertEquals(0f, view.controller.getRotationX(), 0f);
        assertNull(view.sampleBuffer.getColorBitmap());
        host.pause().stop().destroy();
    }

    @Test
    public void theHigherSurfaceLevelShowsAndTheOtherWaitsUntilItGoes() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout screen = new FrameLayout(host.get());
        host.get().setContentView(screen);
        GLImageView front = new GLImageView(host.get(), null);
        front.setSurfaceLevel(3);
        GLImageView back = new GLImageView(host.get(), null);
        back.setSurfaceLevel(5);

        screen.addView(front);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.addView(back);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, back.getVisibility());

        screen.removeView(front);
        assertEquals(View.VISIBLE, back.getVisibility());
        screen.removeView(back);
        host.pause().stop().destroy();
    }
}
