/*
 * Adds three RunnableTasks to a TaskChain, starts it, and waits up to 30 s for all three to count
 * down a shared latch. The recorded names are sorted before comparing, so the test checks that
 * each task ran once, not the order they ran in.
 */
package org.velreren.basecore.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {

    @Test
    public void chainRunsEveryTask() throws Exception {
        // Synchronized because the tasks may add to it from different threads.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(3);
        TaskChain chain = new TaskChain();
        for (final String name : new String[]{"a", "b", "c"}) {
            chain.addTask(new RunnableTask(new Runnable() {
                @Override
                public void run() {
                    ran.add(name);
                    done.countDown();
                }
            }));
        }
        chain.start();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Collections.sort(ran);
        assertEquals(Arrays.asList("a", "b", "c"), ran);
    }
}
