/*
 * Adds nothing to Lifecycle_Activity; all behaviour is inherited from it.
 */
package org.velreren.video.module.events;

public class EventActivityOne extends Lifecycle_Activity {
}
