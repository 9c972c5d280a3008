/*
 * Parser that can also judge whether a parsed result counts as success.
 */
package com.velreren.net.adapter;

/**
 * Callback后可以区分Parse成功但是服务端返回错误
 */
public interface ValidatingResponseParser<T> extends ResponseParser<T> {
	public boolean isSuccessData(T data);
}
