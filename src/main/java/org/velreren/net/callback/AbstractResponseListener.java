/*
 * Base listener whose callbacks do nothing by default; deliverResponse passes the result and the
 * cache entry's headers (null without an entry) to deliverWithHeaders, which calls onSuccess.
 */
package org.velreren.net.callback;

import java.util.Map;

import org.velreren.net.NetworkResponse;
import org.velreren.net.exception.HttpException;

public abstract class AbstractResponseListener<T> implements ResponseListener<T> {

	@Override
	public void onError(HttpException exception) {
		
	}
	
    @Override
	public void onSuccess(T object) {
		
	}
    
    public void deliverWithHeaders(T object, Map<String, String> lastModified) {
    	onSuccess(object);
    }

	public void deliverResponse(NetworkResponse<T> response) {
		try {
			Map<String, String> lastModified = null;
			if (response.cacheEntry != null) {
				lastModified = response.cacheEntry.headers;
			}
			deliverWithHeaders(response.result, lastModified);
		} catch (Exception e) {
			// Exceptions thrown by subclass callbacks are printed, not rethrown.
			e.printStackTrace();
		}
	}
	
	
}
