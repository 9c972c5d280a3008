/*
 * Builds the SMS panel in code and forwards a filled code to OnSmsChangeListener.onCodeComplete.
 * The resend tip runs on the inCountDown flag and one CountDownTimer: startCountDown sets the flag
 * and shows the seconds left on each tick, onFinish clears it and shows the resend text, and a tap
 * while not counting asks the listener to resend and starts a new countdown. The constructor
 * starts no countdown. Detaching cancels the timer and puts the tip back in its resend state.
 */
package com.iqiyi.finance.commonforpay.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.finance.commonforpay.text.SmsTexts;
import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.iqiyi.finance.commonforpay.R;

/**
 * The SMS-code panel: title bar, hint, code cells typed from the SDK's keyboard, and a resend tip
 * that counts down after each sent code and, once at zero, resends on a tap.
 */
public class SmsLayout extends LinearLayout {

    public interface OnSmsChangeListener {
        void onSmsResend();

        void onCodeComplete(String smsCode, CodeInputLayout layout);
    }

    private final ImageView topLeftImg;
    private final TextView smsTipTv;
    private final TextView timeTipTv;
    private final CodeInputLayout codeInputLayout;
    private final FinanceKeyboard keyboard;
    /**
     * Defaults until setSmsTexts; it never becomes null because setSmsTexts ignores null.
     */
    private SmsTexts smsTexts = new SmsTexts();
    private OnSmsChangeListener listener;
    private CountDownTimer timer;
    /**
     * True from startCountDown until onFinish or detach; while true, taps on the tip do nothing.
     */
    private boolean inCountDown;
    /**
     * 0 means no countdown colour is set, so the tip keeps its colour.
     */
    private int countDownColor;

    public SmsLayout(Context context) {
        this(context, null);
    }

    public SmsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RelativeLayout titleRel = addTitleBar(this);
        topLeftImg = titleRel.findViewById(R.id.top_left_img);
        smsTipTv = addText(this, R.id.sms_tip_tv);
        codeInputLayout = new CodeInputLayout(context);
        codeInputLayout.setId(R.id.sms_code_layout);
        addView(codeInputLayout);
        timeTipTv = addText(this, R.id.time_tip_tv);
        keyboard = new FinanceKeyboard(context);
        addView(keyboard);
        codeInputLayout.attachKeyboard(keyboard);
        // The listener field is read when the code completes, so a listener set after construction
        // still gets codes.
        codeInputLayout.setInputCompleteListener(new CodeInputLayout.InputCompleteListener() {
            @Override
            public void onInputComplete(String code, CodeInputLayout layout) {
                if (listener != null) {
                    listener.onCodeComplete(code, layout);
                }
            }
        });
        timeTipTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts only after the resend request has gone to the listener;
                // with no listener the tap is ignored.
                if (!inCountDown && listener != null) {
                    listener.onSmsResend();
                    startCountDown();
                }
            }
        });
        // Shows the default hint before any setSmsTexts call.
        applyTexts();
    }

    /**
     * Also used by PasswordLayout. Back image at the start, title centred, right text against the
     * right edge, and a 1-pixel divider below the title; the bar is added to the parent last and
     * returned so callers can look up its children by id.
     */
    static RelativeLayout addTitleBar(ViewGroup parent) {
        Context context = parent.getContext();
        RelativeLayout titleRel = new RelativeLayout(context);
        titleRel.setId(R.id.title_rel);
        ImageView back = new ImageView(context);
        back.setId(R.id.top_left_img);
        titleRel.addView(back);
        TextView title = new TextView(context);
        title.setId(R.id.title_tv);
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleRel.addView(title, center);
        TextView right = new TextView(context);
        right.setId(R.id.top_right_tv);
        RelativeLayout.LayoutParams end = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        end.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleRel.addView(right, end);
        View divider = new View(context);
        divider.setId(R.id.title_divider);
        RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        bottom.addRule(RelativeLayout.BELOW, R.id.title_tv);
        titleRel.addView(divider, bottom);
        parent.addView(titleRel);
        return titleRel;
    }

    /**
     * Appends a bare TextView with the given id at the end of the parent.
     */
    static TextView addText(ViewGroup parent, int id) {
        TextView textView = new TextView(parent.getContext());
        textView.setId(id);
        parent.addView(textView);
        return textView;
    }

    public ImageView getTopLeftImg() {
        return topLeftImg;
    }

    public FinanceKeyboard getKeyboard() {
        return keyboard;
    }

    public void setOnSmsChangeListener(OnSmsChangeListener listener) {
        this.listener = listener;
    }

    public void setSmsTexts(SmsTexts smsTexts) {
        if (smsTexts != null) {
            this.smsTexts = smsTexts;
            applyTexts();
        }
    }

    public void setTimeTipInCountDownColor(int color) {
        countDownColor = color;
        // Outside a countdown the colour is only stored and takes effect at the next
        // startCountDown.
        if (inCountDown) {
            timeTipTv.setTextColor(color);
        }
    }

    public boolean isInCountDown() {
        return inCountDown;
    }

    /**
     * Clears the typed code and starts the resend countdown again (a new code was sent).
     */
    public void reset() {
        codeInputLayout.clear();
        startCountDown();
    }

    private void applyTexts() {
        // The styled hint wins over the plain hint.
        smsTipTv.setText(smsTexts.styledHint != null ? smsTexts.styledHint : smsTexts.smsHint);
    }

    private void startCountDown() {
        // Cancels the running timer so two timers never write into the same tip.
        if (timer != null) {
            timer.cancel();
        }
        long seconds;
        try {
            // Text that is not a number, null included, falls back to 60 seconds.
            seconds = Long.parseLong(smsTexts.countdownSeconds);
        } catch (NumberFormatException e) {
            seconds = 60;
        }
        inCountDown = true;
        if (countDownColor != 0) {
            timeTipTv.setTextColor(countDownColor);
        }
        // Total time and tick interval are in milliseconds, e.g. 60 seconds gives 60000 ms with a
        // tick every 1000 ms.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the seconds up: 59990 ms left gives (59990 + 999) / 1000 = 60, and 1 ms
                // gives 1. The resend suffix follows the number.
                timeTipTv.setText((millisUntilFinished + 999) / 1000 + smsTexts.resendText);
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next tap on the tip resend.
                inCountDown = false;
                timeTipTv.setText(R.string.f_sms_resend);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer writing to a view that is no longer shown.
        if (timer != null) {
            timer.cancel();
        }
        // On reattach the tip is tappable again and shows the resend text.
        if (inCountDown) {
            inCountDown = false;
            timeTipTv.setText(R.string.f_sms_resend);
        }
    }
}
