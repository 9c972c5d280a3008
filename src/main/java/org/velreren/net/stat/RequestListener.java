package org.velreren.net.stat;

import org.velreren.net.Request;

/**
 * Told before each attempt of a request.
 */
public interface RequestListener {

    void onRequest(Request<?> request);
}
