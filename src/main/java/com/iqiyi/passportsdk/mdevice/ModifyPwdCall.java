package com.iqiyi.passportsdk.mdevice;

/**
 * The password change the account pages are in: its state says which way it was opened
 * (0 the settings entrance, 1 after an inspection, 4 from the settings list, 5 from a login that
 * needs a new password, 6 from the security page ...).
 */
public class ModifyPwdCall {

    public int state;

    private ModifyPwdCall(int state) {
        this.state = state;
    }

    public static ModifyPwdCall create(int state) {
        return new ModifyPwdCall(state);
    }

    public static ModifyPwdCall obtain(int state) {
        return create(state);
    }
}
