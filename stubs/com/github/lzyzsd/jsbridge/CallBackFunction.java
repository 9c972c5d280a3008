package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge, not served by Maven Central):
 * the answer of one side of the bridge to a call of the other.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
