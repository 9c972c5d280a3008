/*
 * Runs a built HttpRequest2; how is left to each implementation.
 */
package com.iqiyi.passportsdk.http;

public interface RequestSender {
    <T> void execute(com.iqiyi.passportsdk.http.HttpRequest2 request);
}
