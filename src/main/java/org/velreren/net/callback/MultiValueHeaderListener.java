/*
 * Listener for multi-value headers: deliverResponse takes the cache entry's multiHeaders, or null
 * when there is no entry, and passes them with the result to the abstract onSuccessWithHeaders;
 * onSuccess is left empty.
 */
package org.velreren.net.callback;

import java.util.List;
import java.util.Map;

import org.velreren.net.NetworkResponse;

public abstract class MultiValueHeaderListener<T> implements ResponseListener<T> {

    public abstract void onSuccessWithHeaders(T object, Map<String, List<String>> headers);

    @Override
    public void onSuccess(T object) {
    	
    }

    public void deliverResponse(NetworkResponse<T> response) {
        try {
            Map<String, List<String>> headers = null;
            if (response.cacheEntry != null) {
                headers = response.cacheEntry.multiHeaders;
            }
            onSuccessWithHeaders(response.result, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
