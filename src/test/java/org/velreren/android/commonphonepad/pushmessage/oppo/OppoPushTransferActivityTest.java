/*
 * Builds OppoPushTransferActivity from a click intent carrying a JSON message in PUSH_MSG_EXTRA
 * and inspects the broadcasts the application recorded. Creating the activity is enough. The
 * latest broadcast must carry the notification-click action, the message as its msg extra and the
 * app's own package, and the activity must be finishing. A second intent delivered to the same
 * activity through newIntent must produce a broadcast with the new message.
 */
package org.velreren.android.commonphonepad.pushmessage.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** A click on an OPPO push notification is turned into the app's notification-click broadcast. */
@RunWith(RobolectricTestRunner.class)
public class OppoPushTransferActivityTest {

    @Test
    public void pushClickIsBroadcastToTheApp() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent click = new Intent(app, OppoPushTransferActivity.class).putExtra("PUSH_MSG_EXTRA", "{\"id\":\"42\"}");

        // Only onCreate runs, so both the broadcast and the finish must happen there.
        ActivityController<OppoPushTransferActivity> controller =
                Robolectric.buildActivity(OppoPushTransferActivity.class, click).create();

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // Broadcast intents accumulate on the application, so the last one is the one this click
        // sent.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.iqiyi.pushsdk.PUSH_MSG.notification_click", broadcast.getAction());
        assertEquals("{\"id\":\"42\"}", broadcast.getStringExtra("msg"));
        // An intent with a package set is delivered only to that package.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void secondPushClickOnTheReusedActivityBroadcastsTheNewMessage() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent first = new Intent(app, OppoPushTransferActivity.class).putExtra("PUSH_MSG_EXTRA", "{\"id\":\"42\"}");
        Intent second = new Intent(app, OppoPushTransferActivity.class).putExtra("PUSH_MSG_EXTRA", "{\"id\":\"43\"}");

        Robolectric.buildActivity(OppoPushTransferActivity.class, first).create().newIntent(second);

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // Compared with the second intent's message, so a rebroadcast of the first message fails.
        assertEquals(second.getStringExtra("PUSH_MSG_EXTRA"), sent.get(sent.size() - 1).getStringExtra("msg"));
    }
}
