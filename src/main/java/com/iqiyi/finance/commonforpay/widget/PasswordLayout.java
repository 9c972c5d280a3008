/*
 * Builds the pay-password panel in code, top to bottom, reusing SmsLayout's title-bar and text
 * helpers so both panels share ids and layout. The CodeInputLayout is rebuilt with six hidden
 * cells and fed by its own FinanceKeyboard. Callers reach the parts through the getters, hear of a
 * complete password through setOnInputCompleteListener, and reset the cells with clearInput after
 * a wrong password.
 */
package com.iqiyi.finance.commonforpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.finance.commonforpay.text.StyledText;
import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.iqiyi.finance.commonforpay.R;

/**
 * The pay-password panel: title bar, tip, six hidden code cells, "forgot password" and the
 * SDK's keyboard, which types into the cells.
 */
public class PasswordLayout extends LinearLayout {

    private final ImageView topLeftImg;
    private final TextView topRightTv;
    private final TextView tipContentTv;
    private final CodeInputLayout codeInputLayout;
    private final TextView passwordForgetTv;
    private final FinanceKeyboard keyboard;

    public PasswordLayout(Context context) {
        this(context, null);
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The title bar must be added first so it sits at the top; the back image and right text
        // are then found by the ids the helper gave them.
        RelativeLayout titleRel = SmsLayout.addTitleBar(this);
        topLeftImg = titleRel.findViewById(R.id.top_left_img);
        topRightTv = titleRel.findViewById(R.id.top_right_tv);
        tipContentTv = SmsLayout.addText(this, R.id.tip_content_tv);
        codeInputLayout = new CodeInputLayout(context);
        codeInputLayout.setId(R.id.password_layout);
        // Replaces the constructor's six visible cells with six that show a dot for each digit.
        codeInputLayout.setCells(6, true);
        addView(codeInputLayout);
        passwordForgetTv = SmsLayout.addText(this, R.id.password_forget_tv);
        keyboard = new FinanceKeyboard(context);
        addView(keyboard);
        // From here the keyboard's key actions type into and delete from these cells.
        codeInputLayout.attachKeyboard(keyboard);
    }

    public ImageView getTopLeftImg() {
        return topLeftImg;
    }

    public TextView getTopRightTv() {
        return topRightTv;
    }

    public TextView getPasswordForgetTv() {
        return passwordForgetTv;
    }

    public FinanceKeyboard getKeyboard() {
        return keyboard;
    }

    public void clearInput() {
        codeInputLayout.clear();
    }

    public void setOnInputCompleteListener(CodeInputLayout.InputCompleteListener listener) {
        codeInputLayout.setInputCompleteListener(listener);
    }

    /**
     * The styled form wins over the plain text when both are set.
     */
    public void applyStyledText(StyledText styledText) {
        // A null leaves the current tip text as it is.
        if (styledText == null) {
            return;
        }
        if (styledText.styledText != null) {
            tipContentTv.setText(styledText.styledText);
        } else {
            tipContentTv.setText(styledText.text);
        }
    }
}
