/*
 * Builds six one-digit number cells in a row and links them. Each cell's text watcher moves focus
 * to the next cell after a digit is typed. Once the joined text of all cells reaches six
 * characters, the watcher hands the code to the finish listener. A click on any cell is passed on
 * to a separate item-click listener. getCode and clearAllInput read the cells by child order, so
 * these cells must stay the only children and stay EditTexts.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The SMS code input: one cell a digit (its children, the first one first); typing a digit moves
 * on to the next cell, and when every cell holds one the whole code goes to the listener.
 */
public class VerificationCodeView extends LinearLayout {

    /**
     * Both the number of cells built and the length that counts as a complete code.
     */
    private static final int CODE_LENGTH = 6;

    public interface OnCodeFinishListener {
        void onComplete(String content);
    }

    public interface OnEditItemClickListener {
        void onClick(View view);
    }

    private OnCodeFinishListener codeFinishListener;
    private OnEditItemClickListener editItemClickListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            final EditText cell = new EditText(context);
            cell.setGravity(Gravity.CENTER);
            cell.setInputType(InputType.TYPE_CLASS_NUMBER);
            // One character per cell, so six filled cells give exactly six characters.
            cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            cell.setOnClickListener(v -> {
                if (editItemClickListener != null) {
                    editItemClickListener.onClick(v);
                }
            });
            cell.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Deleting a digit also fires this; returning here keeps the focus where it is
                    // and skips the completion check.
                    if (s.length() == 0) {
                        return;
                    }
                    // The index is looked up when the text changes, not taken from the loop; for
                    // example, the cell at index 2 moves focus to index 3, and the last cell has
                    // no next cell and keeps focus.
                    int next = indexOfChild(cell) + 1;
                    if (next < getChildCount()) {
                        getChildAt(next).requestFocus();
                    }
                    String code = getCode();
                    // Fires on every change made while all six cells are full; for example,
                    // retyping one digit of a complete code reports the code again.
                    if (code.length() == CODE_LENGTH && codeFinishListener != null) {
                        codeFinishListener.onComplete(code);
                    }
                }
            });
            // Zero width with weight 1 shares the row's width equally among the cells.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The digits typed so far, in order. */
    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Casts every child to EditText, so any other kind of child view would make this
            // throw.
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    public void setOnEditItemClickListener(OnEditItemClickListener listener) {
        this.editItemClickListener = listener;
    }

    /** Empties every cell, the first one taking the focus. */
    public void clearAllInput() {
        // Each setText("") fires that cell's watcher, which returns at once on empty text, so
        // clearing neither moves focus nor reports a code.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ((EditText) getChildAt(i)).setText("");
        }
        // Needs at least one child, which the constructor's cells provide.
        getChildAt(0).requestFocus();
    }
}
