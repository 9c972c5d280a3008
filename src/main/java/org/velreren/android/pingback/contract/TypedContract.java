/*
 * Adds the type and content-type fields that QosContract sets and sends as its t and ct
 * parameters.
 */
package org.velreren.android.pingback.contract;

@Deprecated
public abstract class TypedContract extends PingbackContract {
    protected String contentType;
    protected String type;
}
