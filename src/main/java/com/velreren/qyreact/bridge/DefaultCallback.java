/*
 * No-op Callback2 for callers that need a callback but ignore completion.
 */
package com.velreren.qyreact.bridge;

public class DefaultCallback implements Callback2 {

    @Override
    public void onComplete() {

    }
}
