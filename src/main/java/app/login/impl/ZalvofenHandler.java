package app.login.impl;

import android.content.Intent;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * The host app's hooks into PhoneAccountActivity: intents from other apps of the family (zalvofen)
 * and deep links are checked before the activity routes by action id, the app registers its own
 * account pages, and authorization results and the finish come back to it. The activity calls the
 * template methods; an app overrides the hooks.
 */
public abstract class ZalvofenHandler {
    /** The intent is not the handler's; the activity routes it as usual. */
    public static final int RESULT_NOT_HANDLED = 0;
    /** The handler took the intent; the activity does no more routing. */
    public static final int RESULT_HANDLED = 1;
    /** The handler waits for a login; the activity routes to the login page. */
    public static final int RESULT_REDIRECT = 2;
    public static final int RESULT_FINISH = RESULT_HANDLED;
    public static final int RESULT_PENDING = RESULT_REDIRECT;

    public static final int REQUEST_AUTHORIZATION = 7001;

    /** Set by the app to supply its handler; without one the activity uses its default. */
    public static Factory factory;

    public interface Factory {
        ZalvofenHandler create(PhoneAccountActivity hostActivity);
    }

    protected PhoneAccountActivity activity;
    /** True once the activity was opened by a login deep link. */
    protected boolean loginFlow;

    public ZalvofenHandler() {
    }

    public ZalvofenHandler(PhoneAccountActivity activity) {
        this.activity = activity;
    }

    // ---- template methods called by PhoneAccountActivity ----

    public int preprocessIntent(Intent intent) {
        return checkZalvofen(intent);
    }

    public int processIntent(Intent intent) {
        return handleLoginIntent(intent);
    }

    public void onPagesRegistered() {
        registerPages();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onAuthorizationResult(requestCode, resultCode, data);
    }

    public void onFinish() {
        finishToHome();
    }

    public void showCustomPage() {
        openPrimaryDevice();
    }

    public void showSelfHelpPage() {
        openPhoneNumber();
    }

    // ---- hooks ----

    public int checkZalvofen(Intent intent) {
        return RESULT_NOT_HANDLED;
    }

    public int handleLoginIntent(Intent intent) {
        return RESULT_NOT_HANDLED;
    }

    public void registerPages() {
    }

    public void onAuthorizationResult(int requestCode, int resultCode, Intent data) {
    }

    public void finishToHome() {
    }

    public void openPrimaryDevice() {
    }

    public void openPhoneNumber() {
    }
}
