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
}
