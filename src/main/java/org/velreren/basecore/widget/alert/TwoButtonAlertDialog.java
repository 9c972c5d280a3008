/*
 * Two-button variant. Its builder presets the neutral and cancel styles and discards
 * neutral-button calls by routing them to a no-op setConfirmButton.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class TwoButtonAlertDialog extends BaseAlertDialog {

    public TwoButtonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Raw builder type, so inherited methods return erased types and create() below needs its
     * cast.
     */
    public static class TwoButtonAlertBuilder extends BaseAlertBuilder {

        public TwoButtonAlertBuilder(Activity activity) {
            super(activity);
        }

        @Override
        protected void hasAllButtonTexts() {
            this.neutralStyle = "base_view_alert_n2_cancel_black";
            // Set from the base constructor, so later setter calls on the builder override these
            // defaults.
            this.cancelStyle = "base_view_alert_n2_confirm_black";
        }

        public TwoButtonAlertBuilder setConfirmButton(CharSequence positiveText, DialogInterface.OnClickListener yesListener) {
            // 空实现，忽略该设置
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
            // The neutral text and listener are dropped and the builder is returned unchanged.
            setConfirmButton(neutralText, neutralListener);
            return this;
        }

        @Override
        TwoButtonAlertDialog createDialog(Activity activity, int theme) {
            return new TwoButtonAlertDialog(activity, theme);
        }

        @Override
        public TwoButtonAlertDialog create() {
            return (TwoButtonAlertDialog) super.create();
        }
    }
}
