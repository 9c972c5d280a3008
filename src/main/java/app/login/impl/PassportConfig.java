package app.login.impl;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

/**
 * The app's settings for its login screens: whether a new login goes on to complete the
 * profile (the lite screen's "key_improve_selfinfo" extra; on unless a caller turns it off, e.g.
 * a pay flow), and the profile guide after registering, which the server switches on. Showing
 * the profile pages (showImproveSelfInfo/showGuide) is still to come: through SelfInfoShowHelper
 * it would pull every profile page into the lite screen's build.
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

    public boolean isGuideEnabled() {
        return PassportPrefs.getGuideEditUserinfoAfterRegister();
    }

    /** The server's switch for changing the phone in the app (else the self-help page does it). */
    public boolean isAltFlowEnabled() {
        return PassportPrefs.getOpenEditPhone(AppContext.getContext());
    }

    /** The server's switch for the password change through the account inspection. */
    public boolean isInspectOn() {
        return PassportPrefs.getOpenEditPwd(AppContext.getContext());
    }
}
