/*
 * Runs two independent job pipelines, normal and safe, each with its own queue, consumer,
 * busy-group set, onAdded latches, jobTag index and wakeup thread. addJob routes a job by its
 * queue type into insertJob, which inserts it, holds a latch while listeners and onAdded run, then
 * wakes the consumer. Each consumer pulls work through its callback's nextJob, which polls via
 * takeJob and otherwise waits on the shared newJobLock in slices of at most 500 ms. Finished or
 * retried jobs come back through remove and reAdd, which free the job's group so another job of
 * that group can be polled.
 */
package org.velreren.basecore.jobquequ;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import org.velreren.basecore.jobquequ.safe.PersistentJobQueue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class JobManager {
    /**
     * Both nextJob loops wait on this monitor. wakeNormalConsumer and wakeSafeConsumer notify it.
     */
    private final Object newJobLock = new Object();
    /**
     * Makes takeJob atomic on the normal side: reading the busy groups, polling and marking the
     * polled group busy happen as one step, so two callers cannot take two jobs of the same group.
     */
    private final Object jobLock = new Object();
    /**
     * Same role as jobLock, for the safe queue.
     */
    private final Object safeQueueLock = new Object();
    /**
     * Scheduled on safeExecutor by scheduleWakeup, so a delayed safe job wakes its consumer when
     * it becomes due.
     */
    private final Runnable safeRunnable = new Runnable() {
        @Override
        public void run() {
            wakeSafeConsumer();
        }
    };
    private final Runnable normalRunnable = new Runnable() {
        @Override
        public void run() {
            wakeNormalConsumer();
        }
    };
    /**
     * Bridges the normal consumer to this manager; requeue, removal, the running flag, blocking
     * retrieval and the ready count all act on normalQueue.
     */
    private final JobConsumer.JobConsumerCallback normalListener = new JobConsumer.JobConsumerCallback() {
        @Override
        public void reAdd(JobHolder holder) {
            reAddJob(holder);
        }

        @Override
        public void remove(JobHolder holder) {
            removeJob(holder);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public JobHolder nextJob(int waitTime, TimeUnit timeUnit) {
            JobHolder jobHolder = takeJob(QueueType.NORMAL);
            if (jobHolder != null) {
                return jobHolder;
            }
            long t = System.nanoTime();
            long end = t + timeUnit.toNanos(waitTime);
            // getNextDelay also schedules a timer wakeup for the next delayed job, so a wait can
            // end early when that job becomes due.
            long maxWaitInMs = getNextDelay(QueueType.NORMAL, null);
            // if we found a job at the last execution, consume it.
            // calculate wait to check the time or a new job that may not arrive
            while (jobHolder == null && end > System.nanoTime()) {
                // Once running is false the loop stops polling and waits out the deadline, then
                // returns null.
                jobHolder = running ? takeJob(QueueType.NORMAL) : null;
                if (jobHolder != null) {
                    break;
                }
                long waitInNs = end - System.nanoTime();
                if (waitInNs > 0) {
                    // Bounded both by the time to the next delayed job and by the time left before
                    // the deadline.
                    final long waitInMs = Math.min(maxWaitInMs, TimeUnit.NANOSECONDS.toMillis(waitInNs));
                    if (waitInMs < 1) {
                        // less than 1 ms to wait, so wait a fixed 500 ms for a new job instead
                        synchronized (newJobLock) {
                            try {
                                newJobLock.wait(500);
                            } catch (InterruptedException e) {
                                JobLog.logException(e, "exception while waiting for a new job.");
                                // Restores the interrupt flag so the consumer thread can still
                                // observe it.
                                Thread.currentThread().interrupt();
                            }
                        }
                    } else {
                        synchronized (newJobLock) {
                            try {
                                // A notifyAll from either wake method ends this wait early; the
                                // 500 ms cap makes the loop recheck even without a notify.
                                newJobLock.wait(Math.min(500, waitInMs));
                            } catch (InterruptedException e) {
                                JobLog.logException(e, "exception while waiting for a new job.");
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
            return jobHolder;
        }

        @Override
        public int countReadyJobs() {
            return countJobs(QueueType.NORMAL, isReady());
        }
    };
    /**
     * Mirror of normalListener for safeQueue. Both loops share newJobLock, so waking either
     * pipeline also stirs the other's waiting loop.
     */
    private final SafeJobConsumer.SafeJobConsumerCallback safeListener = new SafeJobConsumer.SafeJobConsumerCallback() {
        @Override
        public void reAdd(JobHolder holder) {
            reAddJob(holder);
        }

        @Override
        public void remove(JobHolder holder) {
            removeJob(holder);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public JobHolder nextJob(int waitTime, TimeUnit timeUnit) {
            JobHolder jobHolder = takeJob(QueueType.SAFE);
            if (jobHolder != null) {
                return jobHolder;
            }
            long t = System.nanoTime();
            long end = t + timeUnit.toNanos(waitTime);
            long maxWaitInMs = getNextDelay(QueueType.SAFE, null);
            // Same wait loop as the normal nextJob, run against safeQueue.
            while (jobHolder == null && end > System.nanoTime()) {
                jobHolder = running ? takeJob(QueueType.SAFE) : null;
                if (jobHolder != null) {
                    break;
                }
                long waitInNs = end - System.nanoTime();
                if (waitInNs > 0) {
                    final long waitInMs = Math.min(maxWaitInMs, TimeUnit.NANOSECONDS.toMillis(waitInNs));
                    if (waitInMs < 1) {
                        // less than 1 ms to wait, so wait a fixed 500 ms for a new job instead
                        synchronized (newJobLock) {
                            try {
                                newJobLock.wait(500);
                            } catch (InterruptedException e) {
                                JobLog.logException(e, "exception while waiting for a new job.");
                                Thread.currentThread().interrupt();
                            }
                        }
                    } else {
                        synchronized (newJobLock) {
                            try {
                                newJobLock.wait(Math.min(500, waitInMs));
                            } catch (InterruptedException e) {
                                JobLog.logException(e, "exception while waiting for a new job.");
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
            return jobHolder;
        }

        @Override
        public int countReadyJobs() {
            return countJobs(QueueType.SAFE, isReady());
        }
    };
    private final JobQueue normalQueue;
    /**
     * Maps a job id to a one-count latch that exists from insert until onAdded has run; takeJob
     * blocks on it, so a job is never handed out before its onAdded finishes.
     */
    private final ConcurrentHashMap<Long, CountDownLatch> normalLatches;
    /**
     * Maps a jobTag to the ids added with it, for getJobsByTag. Ids stay listed after their job
     * leaves the queue and are filtered by status at query time.
     */
    private final ConcurrentHashMap<String, List<Long>> jobTagMap;
    private final JobListener jobListener;
    private final JobConsumer normalConsumer;
    /**
     * Taken from System.nanoTime() at construction and passed to both queues when they are built.
     */
    private final long sessionId;
    /**
     * Thread id of the main thread, 0 until the first undelayed addJob made on the main looper
     * records it; its current priority sets job thread priorities.
     */
    private int uiThreadTid;
    /**
     * Read by both consumers through isRunning and by both nextJob loops.
     */
    private boolean running = true;

    private final JobQueue safeQueue;
    private ConcurrentHashMap<Long, CountDownLatch> safeLatches;
    private final ConcurrentHashMap<String, List<Long>> safeJobTagMap;
    private SafeJobConsumer safeConsumer;
    /**
     * Single-thread schedulers that fire delayed wakeups, one per pipeline, so the two pipelines'
     * timers run on separate threads.
     */
    private final ScheduledExecutorService timeExecutor;
    private final ScheduledExecutorService safeExecutor;


    public JobManager(final JobManagerConfig jobManagerConfig) {
        this.sessionId = System.nanoTime();
        // The config's scheduler builds each queue; no Context is passed.
        this.normalQueue = jobManagerConfig.getScheduler().createQueue(null, sessionId, jobManagerConfig.getName());
        this.normalLatches = new ConcurrentHashMap<Long, CountDownLatch>();
        this.jobTagMap = new ConcurrentHashMap<String, List<Long>>();
        // May be null; insertJob checks it before calling onJobAdded.
        this.jobListener = jobManagerConfig.getExecutor();
        this.normalConsumer = new JobConsumer(jobManagerConfig, this.normalListener);


        // NonPersistentSafeQueue
        this.safeTags = new TagSet();
        this.safeQueue = jobManagerConfig.getScheduler().createSafeQueue(null, sessionId, jobManagerConfig.getName());
        this.safeLatches = new ConcurrentHashMap<Long, CountDownLatch>();
        this.safeJobTagMap = new ConcurrentHashMap<String, List<Long>>();
        this.safeConsumer = new SafeJobConsumer(jobManagerConfig, this.safeListener);
        this.timeExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "JobManager-TimeExcutor");
            }
        });
        this.safeExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "JobManager-SafeExcutor");
            }
        });
        // running starts true, so this call returns without waking anything.
        resume();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("sessionId:").append(sessionId).append("\n")
                .append("running:").append(running).append("\n")
                .append("uiThreadTid:").append(uiThreadTid).append("\n")
                .append("count:").append(count()).append("\n")
                .append("\n");

        StringBuilder tagMapSb = new StringBuilder();
        tagMapSb.append("[jobTagMapForQueryStatus]:\n");
        if (jobTagMap != null) {
            for (String tag : ((AbstractMap<String, List<Long>>) jobTagMap).keySet()) {
                // An empty queue type selects the normal branch.
                List<BaseJob> list = getJobsByTag("", tag);
                if (list.isEmpty()) {
                    continue;
                }
                tagMapSb.append("tag:").append(tag).append("\n")
                        .append(list).append("\n");
            }
        }

        StringBuilder safeTagMapSb = new StringBuilder();
        safeTagMapSb.append("[safeJobTagMapForQueryStatus]:\n");
        if (safeJobTagMap != null) {
            for (String tag : ((AbstractMap<String, List<Long>>) safeJobTagMap).keySet()) {
                List<BaseJob> list = getJobsByTag(QueueType.SAFE, tag);
                if (list.isEmpty()) {
                    continue;
                }
                safeTagMapSb.append("tag:").append(tag).append(" ")
                        .append(list).append("\n");
            }
        }

        return sb.append(tagMapSb).append("\n\n").append(safeTagMapSb)
                .append("\n\n").append(JobLog.logCache).toString();
    }

    /**
     * Returns at once if there is no latch, meaning onAdded already finished or the id never had
     * one. It is called outside every lock because releaseLatch needs the queue lock to count
     * down.
     */
    private void awaitLatch(ConcurrentHashMap<Long, CountDownLatch> map, long id) {
        final CountDownLatch latch = map.get(id);
        if (latch == null) {
            return;
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            JobLog.logException(e, "could not wait for onAdded lock");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Notifies every waiter on newJobLock, including the safe loop, then calls the consumer's own
     * wakeUp.
     */
    private void wakeNormalConsumer() {
        synchronized (newJobLock) {
            newJobLock.notifyAll();
        }
        normalConsumer.wakeUp();
    }

    private void wakeSafeConsumer() {
        synchronized (newJobLock) {
            newJobLock.notifyAll();
        }
        safeConsumer.wakeUp();
    }

    public void resume() {
        if (running) return;
        running = true;
        wakeNormalConsumer();
        wakeSafeConsumer();
    }

    /**
     * Counts only the normal queue; safe jobs are not included.
     */
    public int count() {
        int count = 0;
        synchronized (normalQueue) {
            count += normalQueue.count();
        }
        return count;
    }

    /**
     * Counts down before removing the entry, so a thread already blocked in awaitLatch is released
     * and later takers find no latch and skip the wait.
     */
    private void releaseLatch(ConcurrentHashMap<Long, CountDownLatch> latchs, long id) {
        final CountDownLatch latch = latchs.get(id);
        if (latch != null) {
            latch.countDown();
        }
        latchs.remove(id);
    }

    /**
     * Busy groups are passed as exclusions, so jobs whose group already has a taken job are not
     * counted as ready.
     */
    private int countJobs(String queueType, boolean hasNetwork) {
        int result = 0;
        if (QueueType.SAFE.equals(queueType)) {
            synchronized (safeQueue) {
                result += safeQueue.countReady(hasNetwork, safeTags.getTags());
            }
        } else {
            synchronized (normalQueue) {
                result += normalQueue.countReady(hasNetwork, normalTags.getTags());
            }
        }

        return result;
    }

    /**
     * Each call queues another one-shot task and earlier ones stay scheduled, so extra wakeups
     * only make a waiting loop recheck.
     */
    private void scheduleWakeup(String queueType, long wait) {
        if (QueueType.SAFE.equals(queueType)) {
            safeExecutor.schedule(safeRunnable, wait, TimeUnit.MILLISECONDS);
        } else {
            timeExecutor.schedule(normalRunnable, wait, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Deletes a finished holder from its queue and frees its group, which lets takeJob hand out
     * the next job of that group. A null holder is ignored.
     */
    private void removeJob(JobHolder holder) {
        if (holder == null) {
            return;
        }
        // Routes by the job's own queue type, the same test insertJob used to store it.
        if (QueueType.SAFE.equals(holder.baseJob.getQueueType())) {
            synchronized (safeQueue) {
                safeQueue.remove(holder);
            }
            if (!TextUtils.isEmpty(holder.getGroupId())) {
                safeTags.remove(holder.getGroupId());
            }
        } else {
            synchronized (normalQueue) {
                normalQueue.remove(holder);
            }
            if (!TextUtils.isEmpty(holder.getGroupId())) {
                normalTags.remove(holder.getGroupId());
            }
        }
    }

    public long addJob(final Job job) {
        return insertJob(job.getPriority(), job.getDelayInMs(), job);
    }

    private final TagSet normalTags = new TagSet();
    private TagSet safeTags;

    private void addLatch(ConcurrentHashMap<Long, CountDownLatch> latchs, long id) {
        latchs.put(id, new CountDownLatch(1));
    }

    /**
     * Returns the milliseconds until the earliest delayed job, 0 if one is already due (after
     * waking the consumer), or Long.MAX_VALUE if the queue reports none. A positive result also
     * schedules a wakeup. Example: a runAt 2.5 ms ahead gives 2,500,000 / 1,000,000.0 = 2.5,
     * rounded up to 3 so the wakeup does not fire before the job is due.
     */
    private long getNextDelay(final String queueType, Boolean hasNetwork) {
        // A null flag means use isReady(), which returns true.
        if (hasNetwork == null) {
            hasNetwork = isReady();
        }
        Long runAt;
        if (QueueType.SAFE.equals(queueType)) {
            synchronized (safeQueue) {
                runAt = safeQueue.getNextRunTime(hasNetwork);
            }
            if (runAt != null && runAt <= System.nanoTime()) {
                wakeSafeConsumer();
                return 0;
            }
            if (runAt != null) {
                if (runAt < System.nanoTime()) {
                    wakeSafeConsumer();
                    return 0;
                }
                final long wait = (long) Math.ceil((runAt - System.nanoTime()) / 1000000.0d);
                scheduleWakeup(queueType, wait);
                return wait;
            }
        } else {
            synchronized (normalQueue) {
                runAt = normalQueue.getNextRunTime(hasNetwork);
            }
            if (runAt != null && runAt <= System.nanoTime()) {
                wakeNormalConsumer();
                return 0;
            }
            if (runAt != null) {
                if (runAt < System.nanoTime()) {
                    wakeNormalConsumer();
                    return 0;
                }
                final long wait = (long) Math.ceil((runAt - System.nanoTime()) / 1000000.0d);
                scheduleWakeup(queueType, wait);
                return wait;
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Touches only the normal jobTagMap; a null or empty tag is ignored.
     */
    private void removeJobTag(String jobTag) {
        if (TextUtils.isEmpty(jobTag)) {
            return;
        }
        synchronized (normalQueue) {
            if (jobTagMap.containsKey(jobTag)) {
                jobTagMap.remove(jobTag);
            }
        }
    }

    /**
     * Polls the next job outside the busy groups, marks its group busy, then waits on the job's
     * onAdded latch before returning it. The group is marked under jobLock or safeQueueLock so the
     * next taker sees it excluded. The latch wait comes after leaving every lock because insertJob
     * must take the queue lock to release it.
     */
    private JobHolder takeJob(final String queueType) {
        boolean hasNetwork = isReady();
        JobHolder jobHolder = null;
        if (QueueType.SAFE.equals(queueType)) {
            synchronized (safeQueueLock) {
                // Groups that already have a taken job; pollJob is given them as exclusions.
                Collection<String> safeExcludeTags = safeTags.getTags();
                synchronized (safeQueue) {
                    jobHolder = safeQueue.pollJob(hasNetwork, safeExcludeTags);
                }
                if (jobHolder == null) {
                    return null;
                }
                if (!TextUtils.isEmpty(jobHolder.getGroupId())) {
                    safeTags.add(jobHolder.getGroupId());
                }
            }
            awaitLatch(safeLatches, jobHolder.getId().longValue());
        } else {
            synchronized (jobLock) {
                Collection<String> excludeTags = normalTags.getTags();
                synchronized (normalQueue) {
                    jobHolder = normalQueue.pollJob(hasNetwork, excludeTags);
                }
                if (jobHolder == null) {
                    return null;
                }
                if (!TextUtils.isEmpty(jobHolder.getGroupId())) {
                    normalTags.add(jobHolder.getGroupId());
                }
            }
            awaitLatch(normalLatches, jobHolder.getId().longValue());
        }

        return jobHolder;
    }

    /**
     * Puts a retried job back by passing it to the queue's getJobId, then frees its group so that
     * job or another of its group can be taken again.
     */
    private void reAddJob(final JobHolder jobHolder) {
        JobLog.logDebug("re-adding job %s", jobHolder.getId());
        if (QueueType.SAFE.equals(jobHolder.baseJob.getQueueType())) {
            synchronized (safeQueue) {
                safeQueue.getJobId(jobHolder);
            }
            if (!TextUtils.isEmpty(jobHolder.getGroupId())) {
                safeTags.remove(jobHolder.getGroupId());
            }
        } else {
            synchronized ((normalQueue)) {
                normalQueue.getJobId(jobHolder);
            }
            if (!TextUtils.isEmpty(jobHolder.getGroupId())) {
                normalTags.remove(jobHolder.getGroupId());
            }
        }
    }

    /**
     * Checks the consumer's running set first, then the queue. An absent job gives UNKNOWN; a
     * network-needing job without network, or one with a future delay, gives WAITING_NOT_READY;
     * anything else gives WAITING_READY. Since isReady() returns true, the network test never
     * yields WAITING_NOT_READY.
     */
    public JobStatus getJobStatus(final String queueType, long id) {
        if (QueueType.SAFE.equals(queueType)) {
            boolean isRunning = safeConsumer.isJobRunning(id, false);
            if (isRunning) {
                return JobStatus.RUNNING;
            }
            JobHolder holder = null;
            synchronized (safeQueue) {
                holder = safeQueue.getJob(id);
            }
            if (holder == null) {
                return JobStatus.UNKNOWN;
            }
            boolean hasNetwork = isReady();
            if (holder.requiresNetwork() && !hasNetwork) {
                return JobStatus.WAITING_NOT_READY;
            }
            if (holder.getDelayUntilNs() > System.nanoTime()) {
                return JobStatus.WAITING_NOT_READY;
            } else {
                return JobStatus.WAITING_READY;
            }
        } else {
            boolean isRunning = normalConsumer.isJobRunning(id, false);
            if (isRunning) {
                return JobStatus.RUNNING;
            }
            JobHolder holder = null;
            synchronized (normalQueue) {
                holder = normalQueue.getJob(id);
            }
            if (holder == null) {
                return JobStatus.UNKNOWN;
            }
            boolean hasNetwork = isReady();
            if (holder.requiresNetwork() && !hasNetwork) {
                return JobStatus.WAITING_NOT_READY;
            }
            if (holder.getDelayUntilNs() > System.nanoTime()) {
                return JobStatus.WAITING_NOT_READY;
            } else {
                return JobStatus.WAITING_READY;
            }
        }
    }

    /**
     * Returns only jobs that are still waiting; running or absent ones are skipped. An empty
     * result also drops the tag from that queue's tag map.
     */
    public List<BaseJob> getJobsByTag(final String queueType, String jobTag) {
        List<BaseJob> list = new ArrayList<BaseJob>();
        if (QueueType.SAFE.equals(queueType)) {
            if (!TextUtils.isEmpty(jobTag) && safeJobTagMap.containsKey(jobTag)) {
                List<Long> safeJobIds = safeJobTagMap.get(jobTag);
                if (safeJobIds != null) {
                    synchronized (safeQueue) {
                        // getJobStatus re-enters the safeQueue monitor on this thread, which
                        // Java's reentrant monitors allow.
                        for (long jobId : safeJobIds) {
                            JobStatus status = getJobStatus(queueType, jobId);
                            if (status == JobStatus.WAITING_NOT_READY || status == JobStatus.WAITING_READY) {
                                JobHolder holder = safeQueue.getJob(jobId);
                                if (holder == null || holder.getBaseJob() == null) continue;
                                list.add(holder.getBaseJob());
                            }
                        }
                    }
                }
            }
        } else {
            // An empty or unknown tag returns here, before the cleanup below.
            if (TextUtils.isEmpty(jobTag) || !jobTagMap.containsKey(jobTag)) {
                return list;
            }
            List<Long> jobIds = jobTagMap.get(jobTag);
            if (jobIds != null) {
                synchronized (normalQueue) {
                    for (long jobId : jobIds) {
                        JobStatus status = getJobStatus("", jobId);
                        if (status == JobStatus.WAITING_NOT_READY || status == JobStatus.WAITING_READY) {
                            JobHolder holder = normalQueue.getJob(jobId);
                            if (holder == null || holder.getBaseJob() == null) continue;
                            list.add(holder.getBaseJob());
                        }
                    }
                }
            }
        }
        // No waiting jobs remain under this tag, so its entry is dropped; a later add with the
        // same tag creates it again.
        if (list.isEmpty()) {
            if (!QueueType.SAFE.equals(queueType)) {
                removeJobTag(jobTag);
            } else if (!TextUtils.isEmpty(jobTag)) {
                synchronized (safeQueue) {
                    safeJobTagMap.remove(jobTag);
                }
            }
        }
        return list;
    }

    /**
     * Looks in the normal queue first and falls back to the safe queue only when the id is not
     * found there; unknown ids are ignored.
     */
    public void cancelJob(long jobId) {
        JobHolder holder = normalQueue.getJob(jobId);
        if (holder != null) {
            synchronized (normalQueue) {
                normalQueue.remove(holder);
            }
        } else {
            JobHolder safeHolder = safeQueue.getJob(jobId);
            if (safeHolder != null) {
                synchronized (safeQueue) {
                    safeQueue.remove(safeHolder);
                }
            }
        }
    }

    /**
     * Sets the thread priority, wraps the job in a holder, then inserts it, records its id and tag
     * and creates its latch in one hold of the queue lock, so no poll can see the job without its
     * latch. Listeners and onAdded run outside the lock while any taker of this job blocks on the
     * latch; releasing the latch and waking the consumer finish the add. Returns the id the queue
     * assigned.
     */
    private long insertJob(int priority, long delay, BaseJob job) {
        applyPriority(job, delay);
        // Delay is in ms: 200 gives a due time of now + 200,000,000 ns. A delay of 0 or less gives
        // Long.MIN_VALUE, which is never above System.nanoTime().
        JobHolder jobHolder = new JobHolder(priority, job, delay > 0 ? (System.nanoTime() + delay * 1000000L) : Long.MIN_VALUE, Long.MIN_VALUE);
        long id = -1;
        if (JobLog.isEnabled()) {
            JobLog.logDebug("JobManager", "[add Job]:" + job);
        }
        if (QueueType.SAFE.equals(job.getQueueType())) {
            synchronized (safeQueue) {
                JobLog.logDebug("JobManager", "NON_PERSISTENT_SAFE_QUEUE addJob");
                id = safeQueue.insert(jobHolder);
                JobLog.logDebug("JobManager", "NON_PERSISTENT_SAFE_QUEUE addJob nonPersistentSafeJobQueue.insert()");
                // The id is written back so callers and status queries can use it.
                job.jobId = id;
                if (!TextUtils.isEmpty(job.jobTag)) {
                    List<Long> safeIds = safeJobTagMap.get(job.jobTag);
                    if (safeIds == null) {
                        safeIds = new ArrayList<Long>();
                        safeJobTagMap.put(job.jobTag, safeIds);
                    }
                    safeIds.add(Long.valueOf(id));
                }
                addLatch(safeLatches, id);
                JobLog.logDebug("JobManager", "NON_PERSISTENT_SAFE_QUEUE addJob addOnAddedLock");
            }
            if (JobLog.isEnabled()) {
                JobLog.logDebug("NON_PERSISTENT_SAFE_QUEUE  added job id: %d class: %s priority: %d delay: %d group : %s persistent: %s ",
                        id, job.getClass().getSimpleName(), priority, delay, job.getRunGroupId(), job.isPersistent());
            }
            if (jobListener != null) {
                jobListener.onJobAdded(job);
            }
            jobHolder.getBaseJob().onAdded();
            // Released under the same queue lock that addLatch used; the consumer is then woken to
            // poll the new job.
            synchronized (safeQueue) {
                releaseLatch(safeLatches, id);
            }
            wakeSafeConsumer();
        } else {
            synchronized (normalQueue) {
                id = normalQueue.insert(jobHolder);
                job.jobId = id;

                if (!TextUtils.isEmpty(job.jobTag)) {
                    addJobTag(job.jobTag, Long.valueOf(id));
                }
                addLatch(normalLatches, id);
            }
            if (JobLog.isEnabled()) {
                JobLog.logDebug("added job id: %d class: %s priority: %d delay: %d group : %s persistent: %s ,basejob.priority= %s",
                        id, job.getJobName(), priority, delay, job.getRunGroupId(), job.isPersistent(), job.getThreadPriority());
            }
            if (jobListener != null) {
                jobListener.onJobAdded(job);
            }
            jobHolder.getBaseJob().onAdded();
            synchronized (normalQueue) {
                releaseLatch(normalLatches, id);
            }
            wakeNormalConsumer();
        }
        return id;
    }

    /**
     * Delayed jobs always get background priority. Otherwise the main thread's id is learned on
     * the first undelayed add made from the main looper; until then, jobs added from other threads
     * keep the priority they already had.
     */
    private void applyPriority(final BaseJob job, final long delay) {
        if (delay > 0) {
            job.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return;
        }
        if (uiThreadTid == 0) {
            // calculate it
            if (Looper.myLooper() == Looper.getMainLooper()) {
                uiThreadTid = Process.myTid();
                setPriorityFromThread(job);
            }
        } else {
            setPriorityFromThread(job);
        }
    }

    /**
     * Maps the main thread's current priority to a job priority. THREAD_PRIORITY_DEFAULT is 0 and
     * THREAD_PRIORITY_MORE_FAVORABLE is -1, so 0 or higher gives 9, -1 or -2 gives 6, -3 or -4
     * gives 4, and anything below -4 (for example -8) gives 1.
     */
    private void setPriorityFromThread(final BaseJob job) {
        final int priority = Process.getThreadPriority(uiThreadTid);
        if (priority >= Process.THREAD_PRIORITY_DEFAULT) {
            job.setThreadPriority(9);
        } else {
            if (priority >= Process.THREAD_PRIORITY_MORE_FAVORABLE - 1) {
                job.setThreadPriority(6);
            } else if (priority >= -4) {
                job.setThreadPriority(4);
            } else {
                job.setThreadPriority(1);
            }
        }
    }

    /**
     * Appends the id to the tag's list, creating the list on first use. It is called from
     * insertJob under the normalQueue lock, the same lock getJobsByTag holds while reading the
     * list.
     */
    private void addJobTag(String jobTag, Long id) {
        if (!TextUtils.isEmpty(jobTag) && id != null) {
            List<Long> ids = jobTagMap.get(jobTag);
            if (ids == null) {
                List<Long> jobIds = new ArrayList<Long>();
                jobIds.add(id);
                jobTagMap.put(jobTag, jobIds);
            } else {
                ids.add(id);
            }
        }
    }

    /**
     * Used as the network flag everywhere; it returns true, so network requirements never hold a
     * job back.
     */
    private boolean isReady() {
        return true;
    }

    /**
     * Wraps each queue in LimitedJobQueue: the normal queue over an InMemoryJobQueue and the safe
     * queue over a PersistentJobQueue, each built from the session id and name.
     */
    public static class DefaultQueueFactory implements JobQueueFactory {
        public DefaultQueueFactory() {
            JobLog.logError("DefaultQueueFactory inited");
        }

        @Override
        public JobQueue createQueue(Context context, Long sessionId, String id) {
            return new LimitedJobQueue(new InMemoryJobQueue(sessionId, id));
        }

        @Override
        public JobQueue createSafeQueue(Context context, Long sessionId, String id) {
            return new LimitedJobQueue(new PersistentJobQueue(sessionId, id));
        }
    }
}
