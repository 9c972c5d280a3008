package com.velreren.financesdk.forpay.smallchange.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.iqiyi.finance.commonforpay.text.SmsTexts;
import com.iqiyi.finance.commonforpay.widget.CodeInputLayout;
import com.iqiyi.finance.commonforpay.widget.SmsLayout;

/**
 * The SMS code sheet of the small-change pay pages, laid over the page: a code input with its
 * resend countdown. Hidden until showSms; the typed code goes to onVerify, a resend to onResend.
 */
public class PlusForPaySmsDialog extends FrameLayout {

    public interface SmsVerifyCallback {
        void onVerify(String smsCode);

        void onResend();

        void onCancel();

        void onDismiss();
    }

    private final SmsLayout smsLayout;
    private SmsVerifyCallback callback;

    public PlusForPaySmsDialog(Context context) {
        this(context, null);
    }

    public PlusForPaySmsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        smsLayout = new SmsLayout(context);
        addView(smsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        smsLayout.setOnSmsChangeListener(new SmsLayout.OnSmsChangeListener() {
            @Override
            public void onSmsResend() {
                if (callback != null) {
                    callback.onResend();
                }
            }

            @Override
            public void onCodeComplete(String smsCode, CodeInputLayout layout) {
                if (callback != null) {
                    callback.onVerify(smsCode);
                }
            }
        });
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the sheet with its title and content; the code was just sent, so the countdown starts.
     */
    public void setTitleAndContent(String title, SpannableString content) {
        SmsTexts texts = new SmsTexts();
        texts.smsHint = title;
        texts.styledHint = content;
        smsLayout.setSmsTexts(texts);
        smsLayout.reset();
        setVisibility(VISIBLE);
    }

    public void setOnVerifySmsCallback(SmsVerifyCallback callback) {
        this.callback = callback;
    }

    public void setBackClickListener(View.OnClickListener listener) {
        smsLayout.getTopLeftImg().setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        setVisibility(GONE);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Clears the typed code and starts the resend countdown again.
     */
    public void reset() {
        smsLayout.reset();
    }

    public void clearInput() {
        smsLayout.reset();
    }
}
