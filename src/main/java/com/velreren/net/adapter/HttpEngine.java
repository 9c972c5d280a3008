package com.velreren.net.adapter;

/**
 * enqueue, executeSync and cancel on HttpRequest delegate to submit, execute2 and cancel2.
 */
public interface HttpEngine {
	public <T> void submit(HttpRequest<T> request);
	public <T> HttpResponse<T> execute2(HttpRequest<T> request);
	public <T>void cancel2(HttpRequest<T> mRequest);
}
