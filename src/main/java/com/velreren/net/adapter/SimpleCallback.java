/*
 * Callback base whose onSuccess does nothing; subclasses implement onSuccessWithHeaders, which
 * also takes response headers, and onError.
 */
package com.velreren.net.adapter;

import java.util.List;
import java.util.Map;

public abstract class SimpleCallback<T> implements ResponseCallback<T> {

	public abstract void onSuccessWithHeaders(T data, Map<String, List<String>> headers);
	@Override
	public void onSuccess(T t) {
	}
}
