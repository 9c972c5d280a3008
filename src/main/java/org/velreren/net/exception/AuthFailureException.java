package org.velreren.net.exception;

import org.velreren.net.response.HttpResponse;

/**
 * The server refused the request's credentials (401 or 403).
 */
public class AuthFailureException extends HttpException {

    public AuthFailureException(HttpResponse response) {
        super(response, "auth failure " + (response == null ? "" : response.statusCode));
    }
}
