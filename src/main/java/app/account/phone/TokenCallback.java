/*
 * Reports an asynchronous outcome: a token on success, or an error code and message.
 */
package app.account.phone;

public interface TokenCallback {

    void onError(String errorCode, String errorMessage);

    void onSuccess(String token);
}
