package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (not served by Maven Central): a native handler the page
 * calls by name, answering through the function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
