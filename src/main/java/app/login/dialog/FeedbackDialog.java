/*
 * Shows a two-button alert that holds a text field. Submit sends non-empty text through
 * FeedbackSender and closes the dialog, while cancel just closes it. Auto-dismiss is off, so each
 * button closes the dialog itself, which lets an empty submit leave it open.
 */
package app.login.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.feedback.FeedbackSender;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.alert.BaseAlertDialog;
import org.velreren.basecore.widget.alert.GeneralAlertDialog;
import org.velreren.basecore.widget.alert.TwoButtonAlertDialog;

public class FeedbackDialog {
    /**
     * Rebound to the newly inflated field on each show(), so the submit listener reads the input
     * of the latest dialog.
     */
    private EditText phoneInput;

    private void sendFeedback(Context context, String input) {
        FeedbackSender.getInstance().submit(context, input);
    }

    private String getInputText() {
        return phoneInput.getText().toString();
    }

    public void show(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_feedback_dialog, null);
        phoneInput = (EditText) view.findViewById(R.id.psdk_et_phone_num);

        GeneralAlertDialog.Builder<TwoButtonAlertDialog, BaseAlertDialog.BaseAlertBuilder<TwoButtonAlertDialog>> feedbackDia
                = new TwoButtonAlertDialog.TwoButtonAlertBuilder(activity);

        // Title, custom view and button labels come from resources, and touches outside do not
        // close the dialog.
        feedbackDia.setTitle(R.string.psdk_phone_my_account_login_problem_title)
                .setCustomView(view).setNegativeButton(R.string.psdk_phone_my_account_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).setPositiveButton(R.string.psdk_phone_my_account_login_problem_submit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = getInputText();
                        // An empty field keeps the dialog open and sends nothing.
                        if (input.length() == 0) {
                            return;
                        }
                        // Closes first, then sends with the activity as context.
                        dialog.dismiss();
                        sendFeedback(activity, input);
                    }
                })
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }
}
