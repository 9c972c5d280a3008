/*
 * Two-button question variant. Its builder passes theme 0 with the flag set, presets the neutral
 * and cancel styles, and discards neutral-button calls.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class QuestionAlertDialog extends BaseAlertDialog {

    public QuestionAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class QuestionAlertBuilder extends BaseAlertBuilder {
        public QuestionAlertBuilder(Activity activity) {
            super(activity, 0, true);
        }

        @Override
        protected void hasAllButtonTexts() {
            // Set during construction, before any caller setter runs, so setNeutralStyle and
            // setCancelStyle can override them.
            this.neutralStyle = "base_view_alert_q2_cancel_black";
            this.cancelStyle = "base_view_alert_q2_confirm_green";
        }

        public QuestionAlertBuilder setConfirmButton(CharSequence positiveText, DialogInterface.OnClickListener yesListener) {
            // 空实现，忽略该设置
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
            // Routed to the empty setConfirmButton, so the neutral text and listener are dropped.
            setConfirmButton(neutralText, neutralListener);
            return this;
        }

        @Override
        QuestionAlertDialog createDialog(Activity activity, int theme) {
            return new QuestionAlertDialog(activity, theme);
        }

    }

}
