/*
 * Target that takes a request through enqueue; implementations choose what happens to it next.
 */
package org.velreren.net.dispatch;

import org.velreren.net.Request;

public interface RequestSink {
	public void enqueue(final Request<?> request);
}
