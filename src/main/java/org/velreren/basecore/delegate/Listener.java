package org.velreren.basecore.delegate;

/**
 * A listener handed to the registered delegate.
 */
public interface Listener {
}
