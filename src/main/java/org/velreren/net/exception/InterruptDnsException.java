package org.velreren.net.exception;

import java.net.UnknownHostException;

/**
 * A host could not be resolved because the lookup was interrupted.
 */
public class InterruptDnsException extends UnknownHostException {

    public InterruptDnsException(String message) {
        super(message);
    }
}
