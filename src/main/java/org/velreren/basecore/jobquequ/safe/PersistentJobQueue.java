package org.velreren.basecore.jobquequ.safe;

import org.velreren.basecore.jobquequ.InMemoryJobQueue;

/**
 * The SAFE queue. JobManager's factory hands it no Context, so it has no store to write to and
 * keeps its jobs in memory like the normal queue.
 */
public class PersistentJobQueue extends InMemoryJobQueue {
    public PersistentJobQueue(long sessionId, String id) {
        super(sessionId, id);
    }
}
