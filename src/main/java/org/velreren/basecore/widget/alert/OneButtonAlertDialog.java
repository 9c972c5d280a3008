/*
 * Single-button variant of the styled alert. Its builder presets the cancel style and swallows the
 * neutral and negative button calls, so those calls leave the builder unchanged.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class OneButtonAlertDialog extends BaseAlertDialog {

    public OneButtonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Extends the raw builder type, so inherited create() returns BaseAlertDialog and inherited
     * setters return the raw builder type.
     */
    public static class OneButtonAlertBuilder extends BaseAlertBuilder {
        public OneButtonAlertBuilder(Activity activity) {
            super(activity);
        }

        @Override
        protected void hasAllButtonTexts() {
            // Runs from the BaseAlertBuilder constructor, before any caller setter, so
            // setCancelStyle can still replace it.
            cancelStyle = "base_view_alert_n1_confirm_black";
        }

        public OneButtonAlertBuilder setConfirmButton(CharSequence positiveText, DialogInterface.OnClickListener yesListener) {
            // 空实现，忽略该设置
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence neutralText, DialogInterface.OnClickListener neutralListener) {
            // Forwarded to the no-op setConfirmButton, so the text and listener are discarded.
            setConfirmButton(neutralText, neutralListener);
            return this;
        }

        public OneButtonAlertBuilder setButtonRes(int resId, DialogInterface.OnClickListener l) {
            // 空实现，忽略该设置
            return this;
        }

        public OneButtonAlertBuilder setButtonText(CharSequence neutralText, DialogInterface.OnClickListener listener) {
            // 空实现，忽略该设置
            return this;
        }

        @Override
        public Builder setNegativeButton(int negativeText, DialogInterface.OnClickListener listener) {
            // Both negative-button overloads forward to no-op methods, dropping the resource id or
            // text and the listener.
            setButtonRes(negativeText, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
            setButtonText(negativeText, listener);
            return this;
        }

        @Override
        protected OneButtonAlertDialog createDialog(Activity activity, int theme) {
            return new OneButtonAlertDialog(activity, theme);
        }

        @Override
        public OneButtonAlertDialog create() {
            // The cast narrows the raw-typed result. It relies on the base create() returning the
            // dialog made by createDialog here.
            return (OneButtonAlertDialog) super.create();
        }
    }
}
