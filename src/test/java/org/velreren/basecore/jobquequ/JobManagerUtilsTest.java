/*
 * Exercises the job queue three ways: JobManagerUtils.runAsync with a named runnable, a JobManager
 * set to three retries whose job always throws, and JobManagerUtils.runDelayed with a 400 ms
 * delay. The work runs on other threads, so each test blocks on a CountDownLatch for at most 30 s
 * before asserting.
 */
package org.velreren.basecore.jobquequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class JobManagerUtilsTest {

    @Test
    public void runAsyncRunsTheRunnableAndCompletes() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        AsyncJob job = JobManagerUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, "JobManagerUtilsTest");
        assertTrue(ran.await(30, TimeUnit.SECONDS));
        // The name passed to runAsync is kept on the returned job.
        assertEquals("JobManagerUtilsTest", job.getJobName());
    }

    @Test
    public void failingJobIsRetriedUpToRetryCountThenCompletes() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch completed = new CountDownLatch(1);
        // With retryCount 3 the job runs three times in all, as the assertion on runs shows, not
        // three times after a first attempt.
        JobManager manager = new JobManager(new JobManagerConfig.Builder().setMinThreads(1).setRetryCount(3).build());
        manager.addJob(new AsyncJob<Object, Object>(Object.class) {
            @Override
            public Object onRun(Object... objects) {
                runs.incrementAndGet();
                // Throws on every run, so only the retry limit ends the job.
                throw new IllegalStateException("fails every time");
            }

            @Override
            public void onComplete() {
                completed.countDown();
            }
        });
        // onComplete is still called once the last attempt has failed.
        assertTrue(completed.await(30, TimeUnit.SECONDS));
        assertEquals(3, runs.get());
    }

    @Test
    public void delayedJobRunsOnlyAfterItsDelay() throws Exception {
        // as the passport SDK's JobUtils.runDelayed schedules its checks
        final AtomicLong ranAt = new AtomicLong();
        final CountDownLatch ran = new CountDownLatch(1);
        // nanoTime is monotonic, so the measured gap does not move with wall-clock changes.
        long start = System.nanoTime();
        JobManagerUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                ranAt.set(System.nanoTime());
                ran.countDown();
            }
        }, 400, "JobManagerUtilsTest.delayed");
        assertTrue(ran.await(30, TimeUnit.SECONDS));
        // The elapsed time from just before scheduling to the run must be at least the 400 ms
        // delay; there is no upper bound.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(ranAt.get() - start) >= 400);
    }
}
