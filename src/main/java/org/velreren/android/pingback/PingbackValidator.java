package org.velreren.android.pingback;

import java.util.Map;

/**
 * Validate the pingback
 */
public interface PingbackValidator {

    /**
     * Validate the request pingback.
     * @param url The to be send url
     * @param queryParams query string params
     */
    boolean validate(String url, Map<String, String> queryParams);

}
