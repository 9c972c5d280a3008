package org.velreren.video.module.marker;

/**
 * Marker interface without members.
 */
public interface Marker {
}
