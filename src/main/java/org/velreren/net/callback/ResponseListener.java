/*
 * Callback pair that receives either a parsed result or an HttpException.
 */
package org.velreren.net.callback;

import org.velreren.net.exception.HttpException;

public interface ResponseListener<T> {
	public void onSuccess(T object);

	public void onError(HttpException exception);	
	
}
