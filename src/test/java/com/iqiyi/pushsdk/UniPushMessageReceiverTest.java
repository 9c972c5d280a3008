/*
 * Drives the receiver directly through onReceive with broadcast intents. An anonymous subclass
 * overrides two hooks so that each appends a tagged string to a shared list, which lets each test
 * check which hooks ran, in what order and with which values. The receiver's static compensation
 * counter is zeroed at the start of each test because it outlives any one instance.
 */
package com.iqiyi.pushsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's push receiver: each push SDK broadcast reaches its hook, and low-priority compensation
 * IM messages are let through at most three times.
 */
@RunWith(RobolectricTestRunner.class)
public class UniPushMessageReceiverTest {

    private final List<String> hooks = new ArrayList<>();

    private final UniPushMessageReceiver receiver = new UniPushMessageReceiver() {
        @Override
        public void onIMPush(Context context, int appId, String msg, long msgId) {
            hooks.add("im:" + appId + ":" + msg);
        }

        @Override
        public void onNotificationClicked(Context context, String msg, String sdkType) {
            hooks.add("click:" + sdkType + ":" + msg);
        }
    };

    @Test
    public void clickAndImPushReachTheirHooks() {
        Context context = ApplicationProvider.getApplicationContext();
        // The counter is static, so without this reset a count left by another test in the same
        // JVM would cut off messages early.
        UniPushMessageReceiver.compensationMsgTotalCount = 0;
        receiver.onReceive(context, new Intent("com.iqiyi.pushsdk.PUSH_MSG.notification_click")
                .putExtra("msg", "{\"id\":\"m1\"}").putExtra("type", "4"));
        receiver.onReceive(context, new Intent("com.iqiyi.pushsdk.IM_PUSH_MSG")
                .putExtra("msg", "hello").putExtra("type", "2").putExtra("im_push_appid", 1001));

        assertEquals("click:4:{\"id\":\"m1\"}", hooks.get(0));
        assertEquals("im:1001:hello", hooks.get(1));
    }

    @Test
    public void lowPriorityCompensationMessagesStopAfterThree() {
        Context context = ApplicationProvider.getApplicationContext();
        UniPushMessageReceiver.compensationMsgTotalCount = 0;
        // Five non-instant, low-priority messages go in. With the counter starting at zero, only
        // three reach onIMPush, so the list ends with three entries.
        for (int i = 0; i < 5; i++) {
            receiver.onReceive(context, new Intent("com.iqiyi.pushsdk.IM_PUSH_MSG").putExtra("msg", "c" + i)
                    .putExtra("is_instance", false).putExtra("high_priority", false));
        }
        assertEquals(3, hooks.size());
    }
}
