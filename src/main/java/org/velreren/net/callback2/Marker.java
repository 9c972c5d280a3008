/*
 * Empty marker interface, accepted by Dispatcher2.register; declares no members.
 */
package org.velreren.net.callback2;

public interface Marker {
}
