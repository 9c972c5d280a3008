package org.velreren.android.pingback.exception;

/**
 * A failure of the pingback library (misuse or a broken state).
 */
public class PingbackRuntimeException extends RuntimeException {

    public PingbackRuntimeException(String message) {
        super(message);
    }

    public PingbackRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public PingbackRuntimeException(Throwable cause) {
        super(cause);
    }
}
