package passport.base.ui;

import app.login.impl.ZalvofenHandler;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * The handler PhoneAccountActivity uses when the app installs none: it takes no intent and adds no
 * pages, so the activity routes everything by action id.
 */
public class DefaultInterflowHandler extends ZalvofenHandler {

    public DefaultInterflowHandler(PhoneAccountActivity activity) {
        super(activity);
    }
}
