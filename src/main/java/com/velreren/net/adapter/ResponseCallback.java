/*
 * Receives either the parsed result or the failure of a request.
 */
package com.velreren.net.adapter;

public interface ResponseCallback<T> {
	public void onSuccess(T t);
	public void onError(Exception e);
}
