/*
 * Shows a dialog fragment that signs the user out and offers two buttons. onCreateView inflates
 * the layout and copies the message, highlight, sub message, link and type from the arguments.
 * bindViews runs on every onResume; it fills the views and wires the buttons. The right button
 * records a click statistic tagged by msgType, hands the link to the app router and closes, while
 * the left button only closes. onDismiss passes rootView to the optional dismiss listener.
 */
package app.login.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;

/**
 * <p/>
 * 踢下线弹窗
 */
public class OfflineDialogFragment extends DialogFragment {
    private View rootView;

    private View.OnClickListener dismissListener;

    private String message;
    private String highlight;
    private String subMessage;
    private String linkUrl;
    /**
     * A value of 1 selects the offline-devmain statistic tags and any other value selects
     * offline-devover; it is 0 when the arguments lack it.
     */
    private int msgType;

    private void bindViews() {
        TextView left = rootView.findViewById(R.id.tv_left);
        TextView right = rootView.findViewById(R.id.tv_right);
        TextView rTV = rootView.findViewById(R.id.tv_origin_price);
        TextView leftTV = rootView.findViewById(R.id.tv_text);
        TextView topTV = rootView.findViewById(R.id.v_top);
        // An empty message closes the dialog before AppContext.logout() runs, so no sign-out
        // happens in that case.
        if (StringUtils2.isEmpty(message)) {
            dismiss();
            return;
        }
        // Runs on every resume that passes the check above, not only the first.
        AppContext.logout();
        // Wraps each occurrence of the highlight in a font tag for Html.fromHtml. With message "A
        // or A" and highlight "A", both A's turn #ff5533.
        leftTV.setText(Html.fromHtml(message.replace(highlight, "<font color='#ff5533'>" + highlight + "</font>")));
        // Draws the sub message struck through.
        rTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        rTV.setText(subMessage);
        ImageView image = rootView.findViewById(R.id.container);
        String filePath = StringUtils2.getConfigValue("device_offline_dialog_header.png");
        LogBuffer.log("OfflineDialog--->" , "local top image Url is : " + filePath);
        // When a header image path is configured, the top text is cleared and the image loads from
        // a file URI; otherwise the layout's defaults stay.
        if (!StringUtils2.isEmpty(filePath)) {
            topTV.setText("");
            image.setImageURI(Uri.parse("file://" + filePath));
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msgType == 1) {
                    PingbackSender.sendClick("offline-devmain-sale", "Passport", getStatTag());
                } else {
                    PingbackSender.sendClick("offline-devover-sale", "Passport", getStatTag());
                }
                openUrl(linkUrl);
                dismiss();
            }
        });
        PingbackSender.sendShow(getStatTag());
    }

    /**
     * Opens nothing itself; it stores a bundle with action "webview" and the url through the
     * router's saveState.
     */
    private void openUrl(String url) {
        Bundle info = new Bundle();
        String actionWebview="action";
        info.putString(actionWebview, "webview");
        String actionUrl="url";
        info.putString(actionUrl, url);
        AppContext.getRouter().saveState(info);
    }

    private String getStatTag() {
        if (msgType == 1) {
            return "offline-devmain";
        }
        return "offline-devover";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_dialog_offline, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("msg");
            highlight = arguments.getString("msg_highlight");
            subMessage = arguments.getString("sub_msg");
            linkUrl = arguments.getString("link_url");
            msgType = arguments.getInt("msg_type");
        }
        // requestFeature must run before the dialog gets its content, which DialogFragment sets
        // only after onCreateView returns.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onClick(rootView);
        }
    }

    @Override
    public void onResume() {
        // Binds before super.onResume(), so the views are filled and the sign-out has run by the
        // time the fragment resumes.
        bindViews();
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, final String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state, where commit() would throw.
        transaction.commitAllowingStateLoss();
    }

    public void setDismissListener(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
