/*
 * Tests that the push SDK, once started with a known device id, authenticates its IM channel and
 * hands a pushed message to the app as exactly one broadcast, even when the same frame arrives
 * twice. The test plays the server's part: a sink attached to SocketBinder parses each outgoing
 * envelope, records it, and answers a connect frame from a thread of its own. Work queued on the
 * SDK's executor is awaited by submitting an empty task and blocking on its result. Broadcasts are
 * read back from Robolectric's shadow of the application.
 */
package com.iqiyi.commom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.service.SocketBinder;
import com.iqiyi.pushservice.BasicPushParam;
import com.iqiyi.pushservice.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import push.manager.ImPushServiceManager;
import push.message.PushConnectResp;
import push.message.PushEnvelope;
import push.message.PushMessage;

/**
 * Push start and receipt: KPush.init saves the push identity, the IM channel authenticates over the
 * (host's) socket, and a pushed message reaches the app as its IM_PUSH_MSG broadcast, once.
 */
@RunWith(RobolectricTestRunner.class)
public class KPushTest {

    /**
     * Blocks until an empty task has run, so every task queued ahead of it has run too if the
     * executor takes tasks one at a time in order; after 60 s get throws a TimeoutException and
     * the test fails.
     */
    private static void drainExecutor() throws Exception {
        HCSDK.INSTANCE.getExecutor().submit(() -> { }).get(60, TimeUnit.SECONDS);
    }

    /** Drains the SDK's worker until the condition holds (a loaded machine is slow), at most 60 s. */
    private static void awaitOnExecutor(Callable<Boolean> condition) throws Exception {
        // The loop always runs at least once, and when 60 s pass without the condition holding it
        // returns without failing, so each caller asserts the outcome itself afterwards.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        do {
            drainExecutor();
            if (condition.call()) {
                return;
            }
            // Gives threads outside the executor, such as the delayed connect answer, time to
            // deliver before the next drain.
            Thread.sleep(50);
        } while (System.nanoTime() < end);
    }

    /**
     * Filters by action only and returns every matching intent broadcast so far, so a duplicate
     * broadcast would show up in the count.
     */
    private static List<Intent> pushBroadcasts(Application app) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.iqiyi.pushsdk.IM_PUSH_MSG".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void startAuthenticateAndReceiveAPush() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // a start before the device id is known saves nothing, and the next start goes on
        HCSDK.INSTANCE.init(app, new HCConfig());
        // This first start runs with no unique id set.
        KPush.INSTANCE.init(app, new BasicPushParam(1001, 2, "android", "1.0.0"));
        drainExecutor();
        HCSDK.INSTANCE.init(app, new HCConfig().setUniqueId("dev-42"));

        KPush.INSTANCE.init(app, new BasicPushParam(1001, 2, "android", "1.0.0"));
        drainExecutor();
        // The saved device id is the app id followed by the unique id: 1001 and "dev-42" give
        // "1001dev-42".
        assertEquals("1001dev-42", PushUtils.getDeviceId(app));
        assertEquals(1001, PushUtils.getAppId(app));
        KPush.INSTANCE.setPushType(Collections.singletonList(PushType.TIGASE_PUSH));

        // The IM server's part: answer a connect frame with success, a little later.
        final List<PushEnvelope> sent = new CopyOnWriteArrayList<>();
        // A parse failure is rethrown as a RuntimeException on whichever thread sent the frame.
        SocketBinder.INSTANCE.attach(data -> {
            try {
                PushEnvelope frame = PushEnvelope.parseFrom(data);
                sent.add(frame);
                if (frame.getPushConnect() != null) {
                    PushConnectResp resp = new PushConnectResp();
                    resp.code = "A00000";
                    final byte[] answer = MessageNano.toByteArray(new PushEnvelope().setPushConnectResp(resp));
                    // The answer goes out from a new thread after 200 ms, so it reaches the SDK
                    // outside the send call that triggered it.
                    new Thread(() -> {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ignored) {
                        }
                        SocketBinder.INSTANCE.deliver(answer);
                    }).start();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        awaitOnExecutor(ImPushServiceManager::isConnected);
        assertTrue(ImPushServiceManager.isConnected());
        // The first recorded frame must be the connect frame, and it carries the device id saved
        // above.
        assertEquals("1001dev-42", sent.get(0).getPushConnect().deviceId);

        PushMessage message = new PushMessage();
        message.msgId = 0x123;
        message.appId = 1001;
        message.message = "{\"title\":\"hello\"}";
        byte[] frame = MessageNano.toByteArray(new PushEnvelope().setPushMessage(message));
        SocketBinder.INSTANCE.deliver(frame);
        // The same frame is delivered twice, and the check below expects a single broadcast, so
        // the repeat of msgId 0x123 has to be dropped.
        SocketBinder.INSTANCE.deliver(frame);
        awaitOnExecutor(() -> !pushBroadcasts(app).isEmpty());

        List<Intent> pushes = pushBroadcasts(app);
        // Runs once the wait above has seen a first broadcast.
        assertEquals(1, pushes.size());
        assertEquals("{\"title\":\"hello\"}", pushes.get(0).getStringExtra("msg"));
        assertEquals(0x123L, pushes.get(0).getLongExtra("im_push_msgid", 0));
    }
}
