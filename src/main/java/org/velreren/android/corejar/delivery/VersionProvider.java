/*
 * Contract for the version string that delivery parameters report as the gray version.
 */
package org.velreren.android.corejar.delivery;

public interface VersionProvider {
	String getVersion();
}
