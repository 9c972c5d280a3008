/*
 * Describes one HTTP call and hands it to the engine held by NetManager. Callers fill an
 * HttpRequestBuilder, whose build checks for a response type, or for a generic type plus a parser.
 * The constructor then copies the settings and captures a Looper. enqueue, executeSync and cancel
 * each check NetManager's initialized flag before going to its engine, which reads the settings
 * back through the getters.
 */
package com.velreren.net.adapter;

import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class HttpRequest<T> {
	String url = null;
	Map<String, String> headers = null;
	Method method = null;
	Map<String, String> params = null;
	PostBody body = null;
	int connectTimeout = 0;
	int readTimeout = 0;
	int retryCount = 0;
	int writeTimeout = 0;
	boolean cacheEnabled = false;
	boolean forceRefresh = false;
	Class<T> responseType = null;
	ResponseCallback<T> callback = null;
	ResponseParser parser = null;
	Looper looper;
	Object tag = null;
	boolean synchronous;
	boolean retryOnFailure = true;
	DnsResolver dnsResolver = null;
	ListListener resultListener = null;
	RequestPriority priority = RequestPriority.NORMAL;
	
	public HttpRequest(HttpRequestBuilder<T> builder) {
		this.url = builder.url;
		// The headers and params maps are assigned by reference, so headers added to the builder
		// after build also show up in this request.
		this.headers = builder.headers;
		this.method = builder.method;
		this.params = builder.params;
		this.body = builder.body;
		this.connectTimeout = builder.connectTimeout;
		this.readTimeout = builder.readTimeout;
		this.retryCount = builder.retryCount;
		this.writeTimeout = builder.writeTimeout;
		this.cacheEnabled = builder.cacheEnabled;
		this.forceRefresh = builder.forceRefresh;
		this.responseType = builder.responseType;
		this.callback = builder.callback;
		Map<String, Object> extras = builder.extras;
		this.parser = builder.parser;
		// Uses the constructing thread's Looper, or the main Looper when that thread has none.
		this.looper = (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		this.synchronous = builder.synchronous;
		this.retryOnFailure=builder.retryOnFailure;
		this.dnsResolver = builder.dnsResolver;
		this.resultListener=builder.resultListener;
		this.priority=builder.priority;
		boolean mTrackingEnabled = builder.trackingEnabled;
	}

	public void enqueue(ResponseCallback<T> callback) {
		if(NetManager.getInstance().isInitialized()) {
			// The callback given here replaces any callback set on the builder. It is stored
			// before submit so the engine can read it through getCallback.
			this.callback = callback;
			NetManager.getInstance().engine.submit(this);
		}else if(callback != null) {
			callback.onError(new Exception("Not Initialized."));
		}
	}
	
	public HttpResponse<T> executeSync() {
		if(NetManager.getInstance().isInitialized()) {
			return NetManager.getInstance().engine.execute(this);
		}
		// Before initialization the result is null rather than a response, so callers must check
		// for null.
		return null;
	}
	
	public PostBody getBody() {
		return body;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public Object getTag() {
		return tag;
	}

	public DnsResolver getDnsResolver() {
		return dnsResolver;
	}

	public Class<T> getResponseType() {
		return responseType;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Looper getLooper() {
		return looper;
	}

	public Method getMethod() {
		return method;
	}

	public ResponseCallback<T> getCallback() {
		return callback;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public ListListener getResultListener() {
		return resultListener;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public RequestPriority getPriority() {
		return priority;
	}

	public ResponseParser<T> getParser() {
		return parser;
	}

	public int getWriteTimeout() {
		return writeTimeout;
	}

	public String getUrl() {
		return url;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public boolean isRetryOnFailure() {
		return retryOnFailure;
	}

	public void cancel() {
		// Before initialization, cancelling does nothing.
		if(NetManager.getInstance().isInitialized()) {
			NetManager.getInstance().engine.cancel(this);
		}
	}

	public void setExtras(RequestExtras mExtras) {
		
	}

	public void setJsonArray(JSONArray jsonData) {
		
	}

	public void setTag(Object tag) {
		this.tag = tag;		
	}

	public enum Method {

		GET,

		POST,

		PUT,

		DELETE,

		HEAD
	}
	

	/**
	 * Collects request settings through chainable setters. Fields left unset keep the defaults
	 * below: zero timeouts, zero retries, no cache, retry on failure and NORMAL priority.
	 */
	public static class HttpRequestBuilder<T> {
		String url = null;
		Map<String, String> headers = null;
		Method method = null;
		Map<String, String> params = null;
		PostBody body = null;
		int connectTimeout = 0;
		int readTimeout = 0;
		int retryCount = 0;
		int writeTimeout = 0;
		boolean cacheEnabled = false;
		boolean forceRefresh = false;
		Class<T> responseType = null;
		ResponseCallback<T> callback = null;
		Map<String, Object> extras = null;
		ResponseParser<T> parser = null;
		Type genericType = null;
		boolean synchronous = false;
		boolean retryOnFailure = true;
		DnsResolver dnsResolver = null;
		ListListener resultListener;
		RequestPriority priority = RequestPriority.NORMAL;
		boolean trackingEnabled = false;

		public HttpRequestBuilder() {
			this.method = Method.GET;
			// Unlike params, headers is created up front, so addHeader can put without a null
			// check.
			this.headers = new HashMap<String, String>(3);
		}

		public HttpRequestBuilder<T> setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * An empty or null key is ignored, and a null or empty value is stored as the empty
		 * string. A repeated key replaces the earlier value; for example, addParam("page", null)
		 * stores page="".
		 */
		public HttpRequestBuilder<T> addParam(String key, String value) {
			if (TextUtils.isEmpty(key)) {
				return this;
			}
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			if (this.params == null) {
				this.params = new HashMap<String, String>();
			}
			this.params.put(key, value);
			return this;
		}

		public HttpRequestBuilder<T> setWriteTimeout(int writeTimeout) {
			this.writeTimeout = writeTimeout;
			return this;
		}

		public HttpRequestBuilder<T> setRetryCount(int retryCount) {
			this.retryCount = retryCount;
			return this;
		}

		/**
		 * Both key and value must be non-empty or the header is skipped. A repeated key overwrites
		 * the earlier value.
		 */
		public HttpRequestBuilder<T> addHeader(String key, String value) {
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				this.headers.put(key, value);
			}
			return this;
		}

		public HttpRequestBuilder<T> setForceRefresh(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
			return this;
		}

		public HttpRequestBuilder<T> resolveGenericType(boolean resolve) {
			if (resolve) {
				parseGenericSuperclass();
			}
			return this;
		}

		/**
		 * Reads the type argument of the builder's runtime superclass. That superclass is only
		 * parameterized when the builder is an anonymous subclass such as new
		 * HttpRequestBuilder<Foo>() {}. A plain new HttpRequestBuilder<Foo>() leaves both fields
		 * unchanged.
		 */
		private Type parseGenericSuperclass() {
			Type superType = this.getClass().getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				ParameterizedType type = (ParameterizedType) superType;
				Type[] actualArgs = type.getActualTypeArguments();
				if (actualArgs != null && actualArgs.length > 0) {					
					this.genericType = actualArgs[0];
					// Only a plain class argument becomes responseType. For List<Foo> the argument
					// is a ParameterizedType, so genericType is set, responseType stays null, and
					// build then requires a parser.
					if (actualArgs[0] instanceof Class<?>) {
						try {
							this.responseType = (Class<T>) actualArgs[0];
						} catch (Exception e) {
							this.responseType = null;							
						}
					}
				}
			}
			return this.genericType;
		}

		public HttpRequestBuilder<T> setMethod(Method method) {
			this.method = method;
			return this;
		}

		public HttpRequestBuilder<T> setBody(PostBody body) {
			this.body = body;
			return this;
		}

		public HttpRequestBuilder<T> setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		public HttpRequestBuilder<T> setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public HttpRequestBuilder<T> setResponseType(Class<T> type) {
			this.responseType = type;
			return this;
		}

		public HttpRequestBuilder<T> setCacheEnabled(boolean enableCache) {
			this.cacheEnabled = enableCache;
			return this;
		}

		public HttpRequestBuilder<T> setParser(ResponseParser<T> parser) {
			this.parser = parser;
			return this;
		}

		/**
		 * No setter clears this flag; once called, the builder stays synchronous.
		 */
		public HttpRequestBuilder<T> setSynchronous() {
			this.synchronous = true;
			return this;
		}

		/**
		 * 自定义DNS解析
		 */
		public HttpRequestBuilder<T> setDnsResolver(DnsResolver dnsResolver){
			this.dnsResolver = dnsResolver;
			return this;
		}

		/**
		 * 结果回传监听器
		 */
		public HttpRequestBuilder<T> setResultListener(ListListener listener){
			this.resultListener = listener;
			return this;
		}

		//请求优先级
		public HttpRequestBuilder<T> setPriority(RequestPriority priority){
			this.priority = priority;
			return this;
		}
		//打点
		public HttpRequestBuilder<T> setTrackingEnabled(boolean enabled){
			trackingEnabled = enabled;
			return this;
		}

		/**
		 * With responseType set, build succeeds. With only genericType it also needs a parser, and
		 * with neither it throws. For example, a plain builder that never calls setResponseType or
		 * resolveGenericType fails the first check.
		 */
		public HttpRequest<T> build() {
			if (this.responseType == null && this.genericType == null) {
				throw new IllegalArgumentException("genericType can't be null");
			}
			if (this.responseType == null) {
				if (this.parser == null) {
					throw new IllegalArgumentException("Response parser can't be null when genericType is null.");
				}
			}
			return new HttpRequest<T>(this);
		}
	}
}
