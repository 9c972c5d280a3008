/*
 * Result of an HTTP call, filled through HttpResponseBuilder. The builder starts from status 0, no
 * data, zero cost time and no error. build copies those values into a new HttpResponse whose
 * getters read them.
 */
package com.velreren.net.adapter;

import java.util.List;
import java.util.Map;

public class HttpResponse<T> {

	int statusCode;
	T data;
	long costTime;
	Exception error;
	String message;
	Map<String, List<String>> headers;

	public HttpResponse(HttpResponseBuilder<T> builder) {
		this.statusCode = builder.statusCode;
		this.data = builder.data;
		this.costTime = builder.costTime;
		this.error = builder.error;
		this.message = builder.message;
		this.headers = builder.headers;
	}
	
	public long getCostTime() {
		return costTime;
	}

	public Exception getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public T getData() {
		return data;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Success depends only on whether an error was recorded, not on statusCode; a status of 500
	 * with no error still counts as success.
	 */
	public boolean isSuccess() {
		return this.error == null;
	}

	public static class HttpResponseBuilder<T> {

		int statusCode = 0;
		T data = null;
		long costTime = 0L;
		Exception error = null;
		String message = null;
		Map<String, List<String>> headers;
		
		public HttpResponseBuilder<T> setStatusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		public HttpResponseBuilder<T> setData(T data) {
			this.data = data;
			return this;
		}

		public HttpResponseBuilder<T> setCostTime(long costTime) {
			this.costTime = costTime;
			return this;
		}

		public HttpResponseBuilder<T> setError(Exception error) {
			this.error = error;
			return this;
		}

		public HttpResponseBuilder<T> setMessage(String message) {
			this.message = message;
			return this;
		}

		public HttpResponseBuilder<T> setHeaders(Map<String, List<String>> headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * Each build makes a new response from the builder's current values, and the headers map
		 * is shared by reference.
		 */
		public HttpResponse<T> build() {
			return new HttpResponse<T>(this);
		}

	}

}
