/*
 * Shows an SMS code panel inside the page's own layout rather than in a window: it starts hidden,
 * show clears the code field and makes it visible, and dismiss hides it again. Every change to the
 * code field is reported to the input listener along with whether it has reached six characters.
 * The close and get-code buttons forward their clicks to listeners the owner sets, and setTel puts
 * the phone number into the sent-to text.
 */
package com.iqiyi.commoncashier.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.commoncashier.R;

/**
 * The phone-bill pay's SMS code panel, laid over the page: shows the phone the code went to, takes
 * the 6-digit code, and offers close and "get the code again".
 */
public class QiDouSmsDialog extends LinearLayout {

    public interface OnSmsInputListener {
        void onInputComplete(boolean isComplete, String input);
    }

    public interface OnSmsCloseClickListener {
        void onClick(View v);
    }

    public interface OnSmsGetCodeClickListener {
        void onClick(View v);
    }

    /**
     * The check is >=, so input longer than this still counts as complete; seven digits report
     * true.
     */
    private static final int CODE_LENGTH = 6;

    private TextView telView;
    private EditText codeInput;
    private Button getCodeButton;
    /**
     * Optional; edits made while it is null are not reported.
     */
    private OnSmsInputListener inputListener;

    public QiDouSmsDialog(Context context) {
        this(context, null);
    }

    public QiDouSmsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Hidden from construction, so nothing shows until show is called.
        setVisibility(GONE);
        View.inflate(context, R.layout.p_qd_sms_dialog, this);
        telView = findViewById(R.id.p_qd_sms_tel);
        codeInput = findViewById(R.id.p_qd_sms_code);
        getCodeButton = findViewById(R.id.p_qd_sms_get_code);
        // The numeric input type brings up a digit keyboard for the code.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    // Fires on every edit, including the clearing in show, which reports false
                    // with an empty string.
                    inputListener.onInputComplete(s.length() >= CODE_LENGTH, s.toString());
                }
            }
        });
    }

    public void setThemeColors(int buttonColor, int buttonTextColor) {
        getCodeButton.setBackgroundColor(buttonColor);
        getCodeButton.setTextColor(buttonTextColor);
    }

    public void setTel(String tel) {
        // The phone number is placed into the p_qd_sms_sent_to format string.
        telView.setText(getContext().getString(R.string.p_qd_sms_sent_to, tel));
    }

    public void setIInputListener(OnSmsInputListener listener) {
        this.inputListener = listener;
    }

    public void setIClickCloseImgListener(final OnSmsCloseClickListener listener) {
        findViewById(R.id.p_qd_sms_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a listener again replaces the click listener, so only the latest one
                // receives clicks.
                listener.onClick(v);
            }
        });
    }

    public void setIGetMsgCodeListener(final OnSmsGetCodeClickListener listener) {
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void show() {
        // Clearing before showing makes each opening start with an empty code; the input listener
        // hears this as incomplete input.
        codeInput.setText("");
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Visibility is the only state kept, so INVISIBLE counts as not showing, just like GONE.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
