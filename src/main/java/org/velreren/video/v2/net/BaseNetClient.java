/*
 * Base for HTTP clients. Subclasses implement execute and can use dispatchResult to route a
 * finished NetResponse to a callback, and readStream to turn a body stream into text.
 */
package org.velreren.video.v2.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class BaseNetClient {

    protected abstract NetResponse<?> execute(Request<?> request, ResponseCallback<?> callback);

    /**
     * With a callback, an error goes to onError and otherwise data goes to onSuccess, even when
     * data is null. The response is returned either way.
     */
    protected NetResponse dispatchResult(NetResponse response, ResponseCallback callback) {
        if (callback == null) {
            return response;
        }
        Throwable t = response.error;
        if (t != null) {
            callback.onError(t);
        } else {
            callback.onSuccess(response.data);
        }
        return response;
    }

    protected String readStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // Decodes with the platform default charset in 4096-char chunks until end of stream;
        // closing the stream is left to the caller.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = r.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    public interface ResponseCallback<T> {

        void onSuccess(T data);

        void onError(Throwable t);
    }
}
