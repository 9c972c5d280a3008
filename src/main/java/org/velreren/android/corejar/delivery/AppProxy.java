/*
 * Lazily creates one VersionProvider whose getVersion reads MessageDelivery.baseValue on every
 * call, so reassigning that field changes later results.
 */
package org.velreren.android.corejar.delivery;

/**
 * 提供灰度版本号
 */
public class AppProxy {
	private static VersionProvider provider;
	public static VersionProvider getProvider() {
		if (provider == null) {
			provider = new VersionProvider() {
				@Override
				public String getVersion() {
					return MessageDelivery.baseValue;
				}
			};
		}
		return provider;
	}
}
