/*
 * Turns a JSON message body into one of two dialogs hosted by this activity, and closes the
 * activity when the dialog ends or when the body cannot be used. launch passes the raw body as an
 * intent extra, and onCreate reads it back. parseBizParams pulls out the nested parameters and the
 * sub id. dispatchSubId then picks the offline dialog for 156 or the device-change dialog for 177,
 * and finishes for any other value. Each dialog's close path calls finish, so the activity lives
 * only as long as its dialog.
 */
package org.velreren.android.video.ui.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.alert.BaseAlertDialog;
import org.velreren.basecore.widget.alert.GeneralAlertDialog;
import org.velreren.basecore.widget.alert.OneButtonAlertDialog;

import app.login.dialog.OfflineDialogFragment;

/**
 * 消息弹框：被挤下线，主设备变更
 */
public class MsgDialogActivity extends FragmentActivity {
    public static void launch(Context context, String body) {
        // An empty body starts nothing. A null context falls back to the application context.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        if (context == null) {
            context = AppContext.getContext();
        }

        Intent intent = new Intent(context, MsgDialogActivity.class);
        intent.putExtra("body", body);
        // The new-task flag is needed because the context may not be an Activity, for example the
        // application context from the fallback above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showDeviceChangeDialog(String msg) {
        GeneralAlertDialog.Builder<OneButtonAlertDialog, BaseAlertDialog.BaseAlertBuilder<OneButtonAlertDialog>> builder = new OneButtonAlertDialog.OneButtonAlertBuilder(this);
        builder.setTitle(R.string.psdk_primary_device_change);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing and then finishing closes both the dialog and its host in one
                        // tap. Outside taps are ignored below, so this button is how the screen
                        // ends.
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
        PingbackSender.sendPingback("devmng-mainupd");
    }

    private void parseBizParams(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // The outer biz_params object holds biz_sub_id and a second, nested biz_params with
            // the dialog fields. For example,
            // {"biz_params":{"biz_sub_id":177,"biz_params":{"msg":"..."}}} yields sub id 177 and
            // an inner object holding msg.
            jsonObject = JsonUtils.getJSONObject(jsonObject, "biz_params");
            if (jsonObject != null) {
                JSONObject bizParams = JsonUtils.getJSONObject(jsonObject, "biz_params");
                int subId = JsonUtils.getInt(jsonObject, "biz_sub_id");
                dispatchSubId(subId, bizParams);
            } else {
                // Without an outer biz_params there is nothing to dispatch, so the host closes.
                finish();
            }
        } catch (JSONException e) {
            // Malformed JSON also closes the host, and the parser's message is logged.
            finish();
            PassportLog.log("MsgDialogActivity--->", e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = StringUtils2.getStringExtraSafe(getIntent(), "body");
        if (TextUtils.isEmpty(body)) {
            finish();
            return;
        }
        parseBizParams(body);
    }

    private void dispatchSubId(int subId, JSONObject jsonObject) {
        switch (subId) {
            case 156:
                // Sub id 156 copies five fields of the inner object into the offline dialog's
                // arguments, under the same keys the fragment receives.
                showOfflineDialog(JsonUtils.getString(jsonObject, "msg"),
                        JsonUtils.getString(jsonObject, "msg_highlight"),
                        JsonUtils.getString(jsonObject, "sub_msg"),
                        JsonUtils.getString(jsonObject, "link_url"),
                        JsonUtils.getInt(jsonObject, "msg_type"));
                break;
            case 177:
                showDeviceChangeDialog(JsonUtils.getString(jsonObject, "msg"));
                break;
            // Any sub id other than 156 or 177 finishes without showing a dialog, so the host does
            // not stay open empty.
            default:
                LogBuffer.log("MsgDialogActivity--->", "sub_id is not match ,so finish");
                finish();
                break;
        }
    }

    /**
     * shows the dialog for login offline
     */
    private void showOfflineDialog(String msg, String msgHighLight, String subMsg, String linkUrl, int msgType) {
        OfflineDialogFragment offlineDialog = new OfflineDialogFragment();
        Bundle argument = new Bundle();
        argument.putString("msg", msg);
        argument.putString("msg_highlight", msgHighLight);
        argument.putString("sub_msg", subMsg);
        argument.putString("link_url", linkUrl);
        argument.putInt("msg_type", msgType);
        offlineDialog.setArguments(argument);
        offlineDialog.show(getSupportFragmentManager(), "OfflineDialog");
        // The listener handed to the fragment finishes this host activity, so the activity does
        // not outlive the offline dialog.
        offlineDialog.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
