/*
 * Single-method callback signalling that an operation has finished.
 */
package com.velreren.qyreact.bridge;

public interface Callback2 {

    void onComplete();

}
