package com.velreren.financesdk.forpay.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;

/**
 * The finance pages' plain dialogs: a message to acknowledge, and the notice with a title, two
 * points and an "I know" button.
 */
public class DialogUtils {

    /**
     * A message, with an optional title, closed by its button.
     */
    public static void showMessage(Activity activity, String message, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PayAlertDialog dialog = PayAlertDialog.createCustom(activity, null);
        if (title != null && !title.isEmpty()) {
            dialog.setMessage(title);
        }
        dialog.setSubMessage(message);
        dialog.setPositiveButton(activity.getString(R.string.f_w_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showNotice(Activity activity, String title, String content1, String content2) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.f_p_w_special_security_notice_layout, null);
        showNoticeWithView(activity, title, content1, content2, view);
    }

    /**
     * Shows the notice in the given notice view (its title, two points and "I know" button).
     */
    public static void showNoticeWithView(Activity activity, String title, String content1, String content2, View view) {
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.p_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.p_dialog_content1)).setText(content1);
        ((TextView) view.findViewById(R.id.p_dialog_content2)).setText(content2);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        view.findViewById(R.id.p_i_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
