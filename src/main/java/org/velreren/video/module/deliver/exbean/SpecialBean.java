package org.velreren.video.module.deliver.exbean;

/**
 * Marks a delivered object whose pingback may be dropped (it is sent without the guarantee).
 */
public interface SpecialBean {
}
