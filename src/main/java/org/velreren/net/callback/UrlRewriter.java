package org.velreren.net.callback;

/**
 * Implementations decide per URL; returning the input leaves the request unchanged.
 */
public interface UrlRewriter {
	/**
	 * Returns a URL to use instead of the provided one.
	 */
	public String rewrite(String url);
}
