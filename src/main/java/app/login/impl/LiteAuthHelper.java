package app.login.impl;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;

/**
 * Lite action 59: the login that the family's main app authorizes (the zalvofen screen), opened
 * in the lite screen's orientation.
 */
final class LiteAuthHelper {

    private LiteAuthHelper() {
    }

    static void show(LiteAccountActivity activity) {
        ZalvofenActivity.startZalvofenLogin(activity, activity.isLandscape());
    }
}
