package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A host could not be resolved because the lookup took longer than its timeout.
 */
public class TimeoutDnsException extends UnknownHostException {

    public TimeoutDnsException(String message) {
        super(message);
    }
}
