package app.login.impl;

import com.iqiyi.psdk.base.prefs.PassportPrefs;

import account.selfinfo.ui.SelfInfoShowHelper;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The app's settings for its login screens: whether a new login goes on to complete the
 * profile (the lite screen's "key_improve_selfinfo" extra; on unless a caller turns it off, e.g.
 * a pay flow), and the profile guide after registering, which the server switches on.
 */
public class PassportConfig {
    private static final PassportConfig INSTANCE = new PassportConfig();

    private boolean improveSelfInfo = true;

    public static PassportConfig getInstance() {
        return INSTANCE;
    }

    public boolean isImproveSelfInfo() {
        return improveSelfInfo;
    }

    public void setImproveSelfInfo(boolean improveSelfInfo) {
        this.improveSelfInfo = improveSelfInfo;
    }

    /** Opens the first profile page the user still has to fill in (or closes the screen). */
    public void showImproveSelfInfo(LiteAccountActivity activity) {
        SelfInfoShowHelper.showSelfInfo(activity);
    }

    public boolean isGuideEnabled() {
        return PassportPrefs.getGuideEditUserinfoAfterRegister();
    }

    public void showGuide(LiteAccountActivity activity) {
        SelfInfoShowHelper.showSelfInfo(activity);
    }
}
