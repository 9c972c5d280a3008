package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.http.RequestSender;

/**
 * What the app hands the passport SDK at init; the sender runs the SDK's HTTP requests.
 */
public class PassportConfig {

    protected RequestSender requestSender;

    public RequestSender getRequestSender() {
        return requestSender;
    }

    /** The RSA modulus (decimal) the SDK encrypts with; the app's configuration gives its public key. */
    public String getRsaModulus() {
        return null;
    }
}
