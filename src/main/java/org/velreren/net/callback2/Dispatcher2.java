package org.velreren.net.callback2;

public interface Dispatcher2 {


	void register(Marker marker);

	/**
	 * Lets a caller test an action type before relying on this dispatcher.
	 */
	boolean isSupported(int actionType);

    int getRetryCount();

    /** The current network level (quality class) of the device. */
    int getNetLevel();

    /** Whether the given network level counts as a poor network. */
    boolean isPoorNetwork(int netLevel);
}
