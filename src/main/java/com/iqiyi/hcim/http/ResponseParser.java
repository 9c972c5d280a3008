package com.iqiyi.hcim.http;

/**
 * Turns a server's answer body into the result an API call returns.
 */
public interface ResponseParser {
    Object parse(String jsonString);
}
