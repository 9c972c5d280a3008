package org.velreren.basecore.jobquequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
        assertEquals("JobManagerUtilsTest", job.getJobName());
    }

    @Test
    public void failingJobIsRetriedUpToRetryCountThenCompletes() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch completed = new CountDownLatch(1);
        JobManager manager = new JobManager(new JobManagerConfig.Builder().setMinThreads(1).setRetryCount(3).build());
        manager.addJob(new AsyncJob<Object, Object>(Object.class) {
            @Override
            public Object onRun(Object... objects) {
                runs.incrementAndGet();
                throw new IllegalStateException("fails every time");
            }

            @Override
            public void onComplete() {
                completed.countDown();
            }
        });
        assertTrue(completed.await(30, TimeUnit.SECONDS));
        assertEquals(3, runs.get());
    }
}
