/*
 * Declares a single no-argument callback, invoked through execute with no result.
 */
package app.account.phone;

public interface SimpleCallback {

    void execute();
}
