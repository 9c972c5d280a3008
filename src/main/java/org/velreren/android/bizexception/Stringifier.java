package org.velreren.android.bizexception;

/**
 * Turns a business message object into the text that is reported.
 */
public interface Stringifier {

    String stringify(Object message);
}
