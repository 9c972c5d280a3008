package com.velreren.qyreact.event;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

/**
 * Request passed from RN to the registered native callbacks.
 */
public class BridgeRequest {
    /**
     * Name used to pick the registered callback
     */
    String name;
    /**
     * Parameters sent from RN
     */
    ReadableMap params;
    /**
     * Promise used to answer the request
     */
    Promise promise;
    /**
     * Request kind
     */
    int kind;

    /**
     * The kind is fixed at construction. The name, params and promise stay null until set.
     */
    public BridgeRequest(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Promise getPromise() {
        return promise;
    }

    public ReadableMap getParams() {
        return params;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public void setParams(ReadableMap params) {
        this.params = params;
    }

    public void setPromise(Promise promise) {
        this.promise = promise;
    }
}
