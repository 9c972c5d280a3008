/*
 * Callbacks a login screen's host provides: resend, submit, bind-phone mode.
 */
package app.smslogin;

import android.view.View;

public interface LoginHost {
    void onResendClick();

    void onSubmitClick(View view);

    void isBindPhoneMode();
}
