package com.iqiyi.cable;

/**
 * The answer of an asynchronous cable call, delivered in the calling process.
 */
public interface IPCCallback {

    void onResult(Object value);
}
