package app.login.impl.check;

/**
 * Result of the server-side check of a phone after its SMS code was verified on the lite screen.
 * A failure carries the server's error code (empty for a network failure) and its message.
 */
public interface LoginCheckCallback {

    void onSuccess(String result);

    void onFailure(String code, String msg);
}
