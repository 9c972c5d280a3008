package com.velreren.financesdk.forpay.pingback;

/**
 * A pingback that is sent by flushing its parameters.
 */
public interface PingbackEvent {
    void flush();
}
