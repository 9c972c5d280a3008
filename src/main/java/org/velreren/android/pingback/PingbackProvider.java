package org.velreren.android.pingback;

/**
 * Builds a pingback for a business key, and is recycled once its pingback is handed on.
 */
public interface PingbackProvider<T> {

    T build(String bizKey);

    void recycle();
}
