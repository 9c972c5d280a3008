/*
 * Owns a looper thread for DetectionHandler. run prepares the looper, creates the handler and then
 * releases the latch. getHandler waits on that latch until the handler exists; if the wait is
 * interrupted, it returns whatever handler currently holds, possibly null.
 */
package com.iqiyi.finance.bankcardscan.detector;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.finance.bankcardscan.camera.CameraManager;
import com.iqiyi.finance.bankcardscan.ui.CaptureActivity;

import java.util.concurrent.CountDownLatch;

public class DetectionThread extends Thread {

    private final CaptureActivity activity;
    private final CameraManager camera;
    private Handler handler;
    private final CountDownLatch latch;

    public DetectionThread(final CaptureActivity activity, final CameraManager camera) {
        this.activity = activity;
        this.camera = camera;
        latch = new CountDownLatch(1);
    }

    public Handler getHandler() {
        try {
            latch.await();
        } catch (Exception e) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DetectionHandler(activity, camera);
        // The latch is released before Looper.loop because loop blocks for the thread's lifetime.
        latch.countDown();
        Looper.loop();
    }

}
