/*
 * Forwards listener registrations to one volatile delegate; while that delegate is null, listeners
 * are dropped and isReady returns false.
 */
package org.velreren.basecore.delegate;

public final class DelegateRegistry {
	private static volatile DelegateImpl delegate;

	public static boolean isReady() {
		return delegate != null;
	}

	public static void register(Listener listener) {
		if (delegate != null) {
			delegate.register(listener);
		}
	}
}
