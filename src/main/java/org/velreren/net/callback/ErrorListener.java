/*
 * Callback that receives the failed request together with its HttpException.
 */
package org.velreren.net.callback;

import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;

public interface ErrorListener {

	public void deliverError(Request<?> request, HttpException exception);
	
}
