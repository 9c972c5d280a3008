/*
 * Builds a three-column numeric keypad at runtime inside an inflated layout and reports presses to
 * one OnKeyboardActionListener. The constructor fills digits with 0–9 (optionally shuffled), then
 * buildKeypad reads that array to label keys: indices 1–9 fill three rows and index 0 sits in the
 * bottom row between a blank cell and a delete key. A digit click pushes its label onto inputStack
 * and sends action 0 with the label. A delete click pops the stack when it is non-empty and sends
 * action 1 with null. Created keys and dividers are also kept in public lists.
 */
package com.iqiyi.finance.commonforpay.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.finance.commonforpay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * 自定义数字键盘
 */
public class FinanceKeyboard extends RelativeLayout {

    /**
     * Maps key position to the digit shown: index 0 labels the bottom-middle key, indices 1–9 the
     * grid in row order.
     */
    private final int[] digits = new int[10];
    private OnKeyboardActionListener listener;
    /**
     * When true, resetDigits permutes digits before any key is labeled; it is read only during
     * construction.
     */
    private boolean shuffle = false;
    private final Random random = new Random();

    /**
     * Labels of pressed digits in press order; a delete removes the latest one.
     */
    private Stack<CharSequence> inputStack = new Stack<>();
    /**
     * Every digit key created, in creation order: the nine grid keys, then the zero key.
     */
    public List<TextView> digitViews = new ArrayList<>();
    public List<View> dividerViews = new ArrayList<>();

    public View deleteKey;
    public View blankKey;

    public FinanceKeyboard(Context context) {
        this(context, null);
    }

    public FinanceKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void buildKeypad(Context context) {
        View contentView = this;
        LinearLayout keypadLayout = contentView.findViewById(R.id.w_keyb_layout);
        // digit runs 1..9 across the three rows, so row i gets digits[3i+1..3i+3]; unshuffled, the
        // rows read 1 2 3, 4 5 6, 7 8 9.
        for (int i = 0, digit = 1; i < 3; i += 1) {
            LinearLayout row = createRow(context);
            for (int j = 0; j < 3; j += 1, digit += 1) {
                TextView key = createDigitKey(context, String.valueOf(digits[digit]), R.drawable.w_keyboard_op_bg);
                row.addView(key);
                // Separators go only between keys, giving two per row.
                if (j < 2) {
                    // 0 equals LinearLayout.HORIZONTAL, which createDivider turns into a
                    // 1-pixel-wide, full-height line between keys.
                    View divider = createDivider(context, 0);
                    row.addView(divider);
                }
            }
            keypadLayout.addView(row);
            // 1 equals LinearLayout.VERTICAL, giving a full-width 1-pixel line under each of the
            // three digit rows.
            View horizontalDivider = createDivider(context, 1);
            keypadLayout.addView(horizontalDivider);
        }

        keypadLayout.addView(createBottomRow(context));
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    public FinanceKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first, because buildKeypad looks up R.id.w_keyb_layout among the
        // inflated children.
        View.inflate(context, R.layout.f_lay_keyboard, this);

        // Digits must be filled before buildKeypad, which reads them as key labels.
        resetDigits();
        buildKeypad(context);
    }

    private void resetDigits() {
        for (int i = 0; i < 10; i += 1) {
            digits[i] = i;
        }
        if (shuffle) {
            shuffleDigits();
        }
    }

    private void shuffleDigits() {
        // Fisher–Yates shuffle: each position i from 9 down swaps with a random j in 0..i, so
        // every ordering is equally likely; at i = 0 the swap is a no-op.
        for (int i = 9; i >= 0; i -= 1) {
            int j = this.random.nextInt(i + 1);
            swap(j, i);
        }
    }

    private void swap(int i, int j) {
        int temp = digits[i];
        digits[i] = digits[j];
        digits[j] = temp;
    }

    private LinearLayout createRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 lets each of the four rows take an equal share of the keypad
        // layout's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        row.setLayoutParams(layoutParams);
        return row;
    }

    private TextView createDigitKey(Context context, String text, int bgResId) {
        // Width 0 with weight 1 splits the row width equally among the three key cells, while
        // dividers keep their fixed 1 pixel.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        layoutParams.width = 0;
        TextView key = new TextView(context);
        key.setTextSize(25);
        key.setText(text);
        key.setTextColor(Color.BLACK);
        key.getPaint().setFakeBoldText(true);
        key.setGravity(Gravity.CENTER);
        // A non-positive resource id skips the background.
        if (bgResId > 0) {
            key.setBackgroundResource(bgResId);
        }
        key.setLayoutParams(layoutParams);
        key.setTag(text);
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView button = (TextView) v;
                // The value pushed and reported is the label, i.e. the digit shown at this key's
                // position, not the position itself.
                CharSequence input = button.getText();
                inputStack.push(input);
                if (listener != null) {
                    listener.onKeyAction(0, button.getText().toString());
                }
            }
        });
        digitViews.add(key);
        return key;
    }

    private View createDivider(Context context, int orientation) {
        View divider = new View(context);
        LinearLayout.LayoutParams layoutParams = null;
        // Any orientation other than 0 or 1 leaves the divider without explicit layout params.
        if (orientation == LinearLayout.HORIZONTAL) {
            layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (LinearLayout.VERTICAL == orientation) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        }

        if (layoutParams != null) {
            divider.setLayoutParams(layoutParams);
        }
        divider.setBackgroundColor(context.getResources().getColor(R.color.p_color_8b8b8b));
        dividerViews.add(divider);
        return divider;
    }

    private View createBottomRow(Context context) {
        LinearLayout row = createRow(context);

        // Blank cell: imgBgResId -1 gives no icon, and isClickable false makes it inert.
        blankKey = createActionKey(context, R.drawable.w_keyboard_d_bg, -1, "h", false);
        row.addView(blankKey);
        View divider = createDivider(context, LinearLayout.HORIZONTAL);
        row.addView(divider);
        TextView zeroKey = createDigitKey(context, String.valueOf(digits[0]), R.drawable.w_keyboard_op_bg);
        row.addView(zeroKey);
        divider = createDivider(context, LinearLayout.HORIZONTAL);
        row.addView(divider);
        deleteKey = createActionKey(context, R.drawable.w_keyboard_d_bg, R.drawable.p_w_kb_dele_icon, "d", true);
        row.addView(deleteKey);
        return row;

    }

    private View createActionKey(Context context, int bgResId, int imgBgResId, String action, boolean isClickable) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        layoutParams.width = 0;
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        if (bgResId > 0) {
            container.setBackgroundResource(bgResId);
        }
        container.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        if (imgBgResId > 0) {
            textView.setBackgroundResource(imgBgResId);
        }
        textView.setLayoutParams(layoutParams);
        container.addView(textView);
        container.setTag(action);

        if (isClickable) {
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard keeps a delete on empty input from throwing EmptyStackException,
                    // and the listener is still told of the delete.
                    if (!inputStack.empty()) {
                        inputStack.pop();
                    }
                    if (listener != null) {
                        listener.onKeyAction(1, null);
                    }
                }
            });

        } else {
            container.setClickable(false);
        }
        return container;
    }

}
