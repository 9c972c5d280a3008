/*
 * Keeps the typed code in a StringBuilder and mirrors it in a row of CodeInputItemView cells, one
 * per position. Input fills the cell at the new end, delete blanks the last filled cell, and clear
 * empties both. attachKeyboard sends keyboard action 0 to input and every other action to delete.
 * When the code reaches the cell count the listener gets it, and further digits are dropped until
 * a delete or clear.
 */
package com.iqiyi.finance.commonforpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.iqiyi.finance.commonforpay.widget.keyboard.OnKeyboardActionListener;

/**
 * A row of code cells filled from a FinanceKeyboard; when every cell holds a digit the listener
 * gets the whole code.
 */
public class CodeInputLayout extends LinearLayout {

    public interface InputCompleteListener {
        void onInputComplete(String code, CodeInputLayout layout);
    }

    private final StringBuilder code = new StringBuilder();
    /**
     * Cell count the constructor builds with; setCells replaces it.
     */
    private int length = 6;
    private boolean hidden;
    private InputCompleteListener listener;

    public CodeInputLayout(Context context) {
        this(context, null);
    }

    public CodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setCells(length, false);
    }

    /**
     * Rebuilds the cells; hidden cells show a dot for each digit.
     */
    public void setCells(int length, boolean hidden) {
        this.length = length;
        this.hidden = hidden;
        // Old cells go first so a second call does not add a second row; clear() then drops any
        // code typed into the old cells.
        removeAllViews();
        for (int i = 0; i < length; i++) {
            // Width 0 with weight 1 gives every cell an equal share of the row.
            addView(new CodeInputItemView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        clear();
    }

    public void attachKeyboard(FinanceKeyboard keyboard) {
        keyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onKeyAction(int action, String content) {
                // Any action other than 0 deletes, and its content is ignored.
                if (action == 0) {
                    input(content);
                } else {
                    delete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    public void input(String digit) {
        if (code.length() >= length) {
            return;
        }
        // After the append, index length-1 is this digit's cell, e.g. the third digit lands in
        // cell 2.
        code.append(digit);
        ((CodeInputItemView) getChildAt(code.length() - 1)).setText(hidden ? "●" : digit);
        if (code.length() == length && listener != null) {
            listener.onInputComplete(code.toString(), this);
        }
    }

    public void delete() {
        if (code.length() == 0) {
            return;
        }
        // After the removal, code.length() indexes the cell just emptied, e.g. going from 4 digits
        // to 3 blanks cell 3.
        code.deleteCharAt(code.length() - 1);
        ((CodeInputItemView) getChildAt(code.length())).setText("");
    }

    public void clear() {
        code.setLength(0);
        for (int i = 0; i < getChildCount(); i++) {
            ((CodeInputItemView) getChildAt(i)).setText("");
        }
    }

    public String getCode() {
        return code.toString();
    }
}
