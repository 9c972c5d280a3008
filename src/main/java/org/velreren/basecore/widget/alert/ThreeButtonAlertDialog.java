/*
 * Three-button variant whose typed builder uses theme 1 and presets the neutral, extra and cancel
 * styles, so create() returns ThreeButtonAlertDialog without a cast.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.content.Context;

public class ThreeButtonAlertDialog extends BaseAlertDialog {

    public ThreeButtonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ThreeButtonAlertBuilder extends BaseAlertBuilder<ThreeButtonAlertDialog> {

        public ThreeButtonAlertBuilder(Activity activity) {
            super(activity, 1);
        }

        @Override
        protected void hasAllButtonTexts() {
            // Set during construction. setNeutralStyle and setCancelStyle can replace two of
            // these, while the builder shown offers no public setter for extraStyle.
            this.neutralStyle = "base_view_alert_n3_cancel_black";
            this.extraStyle = "base_view_alert_n3_neutral_black";
            this.cancelStyle = "base_view_alert_n3_confirm_black";
        }

        @Override
        ThreeButtonAlertDialog createDialog(Activity activity, int theme) {
            return new ThreeButtonAlertDialog(activity, theme);
        }

        @Override
        public ThreeButtonAlertDialog create() {
            return super.create();
        }
    }

}
