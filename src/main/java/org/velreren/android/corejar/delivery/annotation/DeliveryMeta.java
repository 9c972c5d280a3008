package org.velreren.android.corejar.delivery.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How an object is delivered: where to, under which name, and whether its values are URL-encoded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeliveryMeta {

    String requestUrl() default "";

    String name() default "";

    boolean isEncode() default true;
}
