/*
 * Shows a one-time payment-result dialog over the given context and leaves the payment screen when
 * its confirm button is tapped. show passes the message to showDialog, which applies the theme and
 * builds the dialog only while mDialog is still null, so later calls do nothing even with a new
 * message. The click handler dismisses the dialog, then sends a back press to a
 * QYCommonPayActivity or finishes any other PayBaseActivity.
 */
package com.iqiyi.commoncashier.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.basepay.base.PayBaseActivity;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;

/**
 * 支付完成的dialog
 */
public class PayResultDialog implements View.OnClickListener {

    private Context context;
    private Dialog mDialog;

    public PayResultDialog(Context context) {
        this.context = context;
    }

    /**
     * The null check on mDialog means the dialog is built and shown at most once per instance; a
     * null context skips it entirely.
     */
    private void showDialog(String message) {
        if (mDialog == null && context != null) {
            ThemeManager.applyTheme(context, PayBaseInfoUtils.isVipLoggedIn(context));
            RemoteThemeParser.loadRemoteConfig();
            View containView = View.inflate(context, R.layout.p_qd_telpay_result, null);

            mDialog = new Dialog(context, R.style.qy_pay_dialog);
            // Touches outside the dialog are ignored, leaving the confirm button as the on-screen
            // way to close it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(containView);

            TextView mResultMsgTv = (TextView) containView.findViewById(R.id.reult_msg_tv);
            TextView mConfirmTv = (TextView) containView.findViewById(R.id.confirm_tv);

            // A null or empty message keeps whatever text the layout already holds.
            if (!TextUtils.isEmpty(message)) {
                mResultMsgTv.setText(message);
            }
            mConfirmTv.setOnClickListener(this);
            ViewUtils2.setBackgroundDrawable(mDialog.findViewById(R.id.mainContainer), "dialog_bg_20dp_corner");
            ViewUtils2.setTextColor(mResultMsgTv, "color_ff333333_dbffffff");
            ViewUtils2.setTextColor(mConfirmTv, "color_ffff7e00_ffeb7f13");
            ViewUtils2.setBackgroundColor(mDialog.findViewById(R.id.line), "color_ffe6e6e6_14ffffff");
            mDialog.show();
        }
    }

    public void show(String msg) {
        showDialog(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_tv) {
            // A context that is not a PayBaseActivity makes the click do nothing, so the dialog
            // stays on screen.
            if (context instanceof PayBaseActivity) {
                //支付完成之后返回
                if (context instanceof QYCommonPayActivity) {
                    // The dialog is dismissed before onBackPressed here; the plain PayBaseActivity
                    // path also dismisses it before finishing the activity.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    ((QYCommonPayActivity) context).onBackPressed();
                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    ((PayBaseActivity) context).finish();
                }
            }
        }
    }
}
