/*
 * Empty interface with no methods, so implementing it requires no code.
 */
package org.velreren.video.module.external.spi;

public interface SpiMarkerB {
}
