/*
 * Turns a raw response body and its charset into a result, possibly throwing.
 */
package com.velreren.net.adapter;

public interface ResponseParser<T> {
	public T parse(byte[] httpBody, String charset) throws Exception;
}
