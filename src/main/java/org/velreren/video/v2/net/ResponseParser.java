/*
 * Turns a response body string into a typed value, failing with IOException.
 */
package org.velreren.video.v2.net;

import java.io.IOException;

public interface ResponseParser<T> {

    T parse(String data) throws IOException;

}
