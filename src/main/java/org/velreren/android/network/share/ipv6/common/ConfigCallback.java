package org.velreren.android.network.share.ipv6.common;

/**
 * Gets the answer of a config request: the response text, or the failure.
 */
public interface ConfigCallback {

    void onSuccess(String response);

    void onError(Exception e);
}
