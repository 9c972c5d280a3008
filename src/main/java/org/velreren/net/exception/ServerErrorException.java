/*
 * Wraps a response passed to HttpException together with its HTTP status code and a maximum retry
 * count, exposing both through getters.
 */
package org.velreren.net.exception;

import org.velreren.net.response.HttpResponse;

public class ServerErrorException extends HttpException {
    private int maxRetryTime;
    private int statusCode;

    public ServerErrorException(HttpResponse response,int statuscode, int maxRetryTime) {
        super(response);
        this.statusCode = statuscode;
        this.maxRetryTime = maxRetryTime;

    }

    public int getMaxRetryTime() {
        return maxRetryTime;
    }

    public int getStatusCode(){
        return this.statusCode;
    }
}
