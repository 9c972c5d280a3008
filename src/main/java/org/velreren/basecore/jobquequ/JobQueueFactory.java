/*
 * Creates a normal or a SAFE job queue from a context, a session id and a queue id.
 */
package org.velreren.basecore.jobquequ;

import android.content.Context;

public interface JobQueueFactory {
    JobQueue createQueue(Context context, Long sessionId, String id);

    JobQueue createSafeQueue(Context context, Long sessionId, String id);
}
