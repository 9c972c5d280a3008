/*
 * Shows an untitled, centered dialog that confirms registration. It has a top image taken from
 * AlertImageUrls and a confirm button that closes it.
 */
package app.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.alert.AlertImageUrls;

/**
 * <p/>
 * 注册成功提示
 */
public class RegisterSuccessDialog {
    private Dialog dialog;

    public RegisterSuccessDialog(Context context) {
        View view = View.inflate(context, R.layout.psdk_register_success_dialog, null);

        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        QiyiDraweeView dialogIconView = (QiyiDraweeView) view.findViewById(R.id.dialog_icon);
        dialogIconView.setImageURI(AlertImageUrls.getTopImageUrl(context));
        dialog = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A transparent window background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
