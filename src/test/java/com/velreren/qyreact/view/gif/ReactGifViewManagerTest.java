/*
 * Robolectric test that builds a ReactGifView through its manager, attaches it to an activity's
 * content, and drives it with props and commands. The props set the frame names and the total
 * duration, after which the view's drawable is an AnimationDrawable. The startPlay and stopPlay
 * commands are looked up by name in the manager's command map. Their effect is checked only after
 * the main looper is idled.
 */
package com.velreren.qyreact.view.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The frame animation JS shows (RNGifView): the source's frames that name app drawables share the
 * animation's duration, given in seconds (unknown names are skipped), and JS's play and stop
 * commands run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class ReactGifViewManagerTest {

    @Test
    public void theSourcesKnownFramesShareTheDurationAndPlayOnCommand() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        ThemedReactContext themed = new ThemedReactContext(js.getContext(), app);
        ReactGifViewManager manager = new ReactGifViewManager();
        ReactGifView view = manager.createView(themed, null, null, null);
        // shown on a screen (its commands run on the view's thread once attached)
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().setContentView(view);

        // Three names, one of them unknown: it is dropped, so the two remaining frames share 0.9
        // s, giving 0.9 × 1000 / 2 = 450 ms each.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "source", JavaOnlyArray.of("anim_double_click_frame1", "no_such_frame", "anim_double_click_frame2"),
                "animationDuration", 0.9)));
        // The cast depends on the update having left an AnimationDrawable as the view's drawable.
        AnimationDrawable frames = (AnimationDrawable) view.getDrawable();
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(450, frames.getDuration(0));
        assertEquals(450, frames.getDuration(1));

        // The command map turns each name into the id that receiveCommand takes; null means the
        // command carries no arguments.
        manager.receiveCommand(view, manager.getCommandsMap().get("startPlay"), null);
        // Drains the main looper so the command has run before isRunning is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frames.isRunning());
        // a prop update while playing rebuilds the frames, which keep playing
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("animationDuration", 1.8)));
        // Re-read because the update replaces the drawable; the new frames last 1.8 / 2 = 900 ms
        // each.
        frames = (AnimationDrawable) view.getDrawable();
        assertTrue(frames.isRunning());
        manager.receiveCommand(view, manager.getCommandsMap().get("stopPlay"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frames.isRunning());
        // Runs the activity through pause, stop and destroy so the attached view is torn down with
        // it.
        screen.pause().stop().destroy();
    }
}
