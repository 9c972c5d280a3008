/*
 * Marker subtype of the network adapter's ResponseParser that adds no members of its own.
 */
package com.velreren.financesdk.forpay.base.convert;

public interface ResponseParser<T> extends com.velreren.net.adapter.ResponseParser<T> {

}
