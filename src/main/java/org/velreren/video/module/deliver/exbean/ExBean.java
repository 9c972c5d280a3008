package org.velreren.video.module.deliver.exbean;

/**
 * An extra object delivered along with a DeliverBean; its fields are sent as parameters.
 */
public class ExBean {
}
