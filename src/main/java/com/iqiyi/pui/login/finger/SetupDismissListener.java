/*
 * Dismiss listener for FingerSetCallback's error dialogs: when the dialog closes, it calls
 * handleVerifyResult with the owner's activity, page and countdown and an empty code and message.
 */
package com.iqiyi.pui.login.finger;

import android.content.DialogInterface;

class SetupDismissListener implements DialogInterface.OnDismissListener {
    final FingerSetCallback owner;
    SetupDismissListener(FingerSetCallback owner) {
        this.owner = owner;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        FingerLoginHelper.handleVerifyResult(
                owner.activity, owner.pageFragment, owner.countdown, "", "");
    }
}
