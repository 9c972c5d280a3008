package com.velreren.net.adapter;

/**
 * enqueue, executeSync and cancel on HttpRequest delegate to submit, execute and cancel.
 */
public interface HttpEngine {
	public <T> void submit(HttpRequest<T> request);
	public <T> HttpResponse<T> execute(HttpRequest<T> request);
	public <T>void cancel(HttpRequest<T> mRequest);
}
