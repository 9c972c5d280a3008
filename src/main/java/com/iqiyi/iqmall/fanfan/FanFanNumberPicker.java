/*
 * Quantity picker view with decrease and increase buttons around an editable number and an
 * optional stock tip. Construction reads styled attributes, inflates the chosen layout and wires
 * the buttons and keyboard actions. Each change path (buttons, IME action, keyboard hide,
 * setQuantity) reads the text through getCurrentNum and clamps against limitNum first and quantity
 * second. It then writes back through setCurrentNum, which ignores values outside
 * minNum..limitNum. The listener hears only button-driven changes.
 */
package com.iqiyi.iqmall.fanfan;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.iqmall.R;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;

/**
 * Also receives keyboard-hide callbacks from its TextEditTextView, so typed text is committed when
 * the keyboard closes.
 */
public class FanFanNumberPicker extends FrameLayout implements View.OnClickListener, TextEditTextView.OnKeyBoardHideListener {

    protected ImageView decreaseView = null;
    protected ImageView increaseView = null;
    protected OnNumberChangeListener numberChangeListener;
    protected int decreaseBg;
    protected int increaseBg;

    protected int viewBackground;
    protected int layoutId;
    protected TextEditTextView numberEditText = null;
    protected TextView limitNumberView = null;

    protected boolean showTip = true;
    /**
     * Lower bound; getCurrentNum, setCurrentNum and commitInputNum never adopt a value below it.
     */
    protected int minNum = 1;
    protected int currentNum = 1;
    /**
     * Upper bound set by setLimitNumber; it becomes Integer.MAX_VALUE when no positive limit is
     * given.
     */
    protected int limitNum = 1;
    /**
     * Second ceiling, checked after limitNum; values above it are cut back to it with a different
     * toast.
     */
    protected int quantity = 1;
    /**
     * Pixel width for the number field; 0 keeps the width from the layout.
     */
    protected int numWidth = 0;

    public FanFanNumberPicker(Context context) {
        super(context);
        initAttributes(null);
    }

    public FanFanNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    protected void initAttributes(AttributeSet attrs) {
        // Works with null attrs too, so both constructors share this path.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FanFanNumberPicker, 0, 0);
        if (typedArray != null) {
            viewBackground = typedArray.getResourceId(R.styleable.FanFanNumberPicker_viewBackground, R.color.c18);
            decreaseBg = typedArray.getResourceId(R.styleable.FanFanNumberPicker_decreasebg, 0);
            increaseBg = typedArray.getResourceId(R.styleable.FanFanNumberPicker_increasebg, 0);
            showTip = typedArray.getBoolean(R.styleable.FanFanNumberPicker_isShowTip, true);
            numWidth = typedArray.getDimensionPixelSize(R.styleable.FanFanNumberPicker_numWidth, 0);
            layoutId = typedArray.getResourceId(R.styleable.FanFanNumberPicker_layoutId, R.layout.iqmall_fanfan_view_number_picker);
            typedArray.recycle();
        } else {
            viewBackground = R.color.c18;
            layoutId = R.layout.iqmall_fanfan_view_number_picker;
        }

        // The inflated layout is expected to contain the four ids looked up next; each is used
        // directly afterwards.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        decreaseView = (ImageView) findViewById(R.id.iv_decrease);
        increaseView = (ImageView) findViewById(R.id.iv_increase);
        numberEditText = (TextEditTextView) findViewById(R.id.et_number);
        if (null != numberEditText) {
            numberEditText.setOnKeyBoardHideListener(this);
        }
        limitNumberView = (TextView) findViewById(R.id.tv_limit_number);

        decreaseView.setOnClickListener(this);
        increaseView.setOnClickListener(this);

        numberEditText.setBackgroundResource(viewBackground);
        // A zero button background resource means none was given, so the shared view background is
        // reused.
        if (decreaseBg != 0) {
            decreaseView.setBackgroundResource(decreaseBg);
        } else {
            decreaseView.setBackgroundResource(viewBackground);
        }

        if (increaseBg != 0) {
            increaseView.setBackgroundResource(increaseBg);
        } else {
            increaseView.setBackgroundResource(viewBackground);
        }

        if (numWidth != 0) {
            // The cast expects the number field to sit in a LinearLayout; the width is written
            // into its existing params.
            LinearLayout.LayoutParams numberEditTextParams = (LinearLayout.LayoutParams) numberEditText.getLayoutParams();
            numberEditTextParams.width = numWidth;
        }

        // The tip is hidden only when isShowTip is false; setLimitNumber can later make it visible
        // again.
        if (!showTip) {
            limitNumberView.setVisibility(View.GONE);
        }

        numberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done or an Enter key-down all commit the typed number; returning false
                // lets the editor's default handling still run.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                                && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                                && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // hide keyboard
                    KeyboardUtil.hideKeyboard(numberEditText);

                    // save input data
                    commitInputNum();
                }

                return false;
            }
        });


        // Posted to the view's queue so it runs after construction and re-displays currentNum,
        // including any value a caller set in between.
        this.post(new Runnable() {
            @Override
            public void run() {
                FanFanNumberPicker.this.setCurrentNum(currentNum);
            }
        });
    }

    /**
     * Re-enables increase and syncs currentNum from the text. An over-limit value is clamped first
     * and the method returns without stepping; otherwise it steps down unless that would go under
     * minNum. Example: minNum 1, current 1 shows the cannot-decrease toast and leaves 1.
     */
    public void decrease() {
        setIncreaseIVState(true);

        getCurrentNum();
        if (checkNumberLimit(currentNum)) {
            return;
        }

        if (currentNum - 1 >= minNum) {
            currentNum = currentNum - 1;
            setCurrentNum(currentNum);
            if (numberChangeListener != null) {
                numberChangeListener.onNumberChanged(currentNum);
            }
        } else {
            ToastUtils.showText(getContext(), R.string.goods_num_can_not_decrease);
        }
    }

    /**
     * Steps up by one unless the next value exceeds limitNum or quantity. Example: limitNum 10,
     * quantity 3, current 3: checkNumberLimit(4) shows the toast, rewrites 3 and returns true, so
     * nothing changes and the listener is not told.
     */
    public void increase() {
        setDecreaseIVState(true);

        getCurrentNum();
        if (checkNumberLimit(currentNum + 1)) {
            return;
        }
        currentNum = currentNum + 1;
        setCurrentNum(currentNum);
        if (numberChangeListener != null) {
            numberChangeListener.onNumberChanged(currentNum);
        }
    }

    /**
     * Adopts the parsed text only when it lies in minNum..limitNum; otherwise the last accepted
     * value is returned. For example, text 0 with minNum 1 keeps the previous number.
     */
    public int getCurrentNum() {
        Editable editable = numberEditText.getText();
        if (editable != null) {
            String num = editable.toString();
            int value = NumberUtils.parseInteger(num);
            if (minNum <= value && value <= limitNum) {
                currentNum = value;
            }
        }

        return currentNum;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public int getMinNum() {
        return minNum;
    }

    public EditText getNumberET() {
        return numberEditText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_decrease) {
            decrease();
        } else if (v.getId() == R.id.iv_increase) {
            increase();
        }
    }

    /**
     * Silently ignores values outside minNum..limitNum; the cursor is moved to the end of the new
     * text.
     */
    public void setCurrentNum(int currentNum) {
        if (currentNum >= minNum && currentNum <= limitNum) {
            this.currentNum = currentNum;
            numberEditText.setText(this.currentNum + "");
            numberEditText.setSelection(numberEditText.getEditableText().length());
        }
    }

    /**
     * Like setCurrentNum but skips the upper bound, so a value above limitNum can be shown. It
     * only ever enables the buttons, never disables them.
     */
    public void setCurrentNumIgnoreLimt(int currentNum) {
        if (currentNum >= minNum) {
            this.currentNum = currentNum;
            numberEditText.setText(this.currentNum + "");
            numberEditText.setSelection(numberEditText.getEditableText().length());
        }

        if (currentNum > minNum) {
            setDecreaseIVState(true);
        }

        if (currentNum < limitNum) {
            setIncreaseIVState(true);
        }
    }

    public void setDecreaseIVState(boolean enable) {
        decreaseView.setEnabled(enable);
    }

    public void setIncreaseIVState(boolean enable) {
        increaseView.setEnabled(enable);
    }

    /**
     * A limit of zero or below means no limit: limitNum becomes Integer.MAX_VALUE and the tip is
     * made invisible while still taking its space. A positive limit shows the max-stock tip; for
     * example, limit 5 fills iqmall_max_stock with 5.
     */
    public void setLimitNumber(int limit) {
        boolean isAtMost = true;
        if (limit <= 0) {
            isAtMost = false;
            limit = Integer.MAX_VALUE;
        }
        limitNum = limit;
        if (limitNumberView != null) {
            if (isAtMost) {
                limitNumberView.setVisibility(View.VISIBLE);


                if (limit > 0) {
                    String tip = getContext().getString(R.string.iqmall_max_stock, limit);
                    limitNumberView.setText(tip);
                    limitNumberView.setTextColor(getResources().getColor(R.color.c4));
                } else {
                    limitNumberView.setText(R.string.iqmall_no_stock);
                    limitNumberView.setTextColor(getResources().getColor(R.color.c10));
                }
            } else {
                limitNumberView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnNumberChangeListern(OnNumberChangeListener onNumberChangeListener) {
        this.numberChangeListener = onNumberChangeListener;
    }

    /**
     * Stores the stock ceiling and clamps the current number at once, so a quantity below it
     * rewrites the text with a toast.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        getCurrentNum();
        checkNumberLimit(currentNum);
    }

    /**
     * Returns true when current was clamped. limitNum is checked before quantity, so with limitNum
     * 5, quantity 8 and current 6 the not-exceed toast wins and the value becomes 5.
     */
    public boolean checkNumberLimit(int current) {
        if (current > limitNum) {
            ToastUtils.showText(getContext(), R.string.not_exceed_number);
            setCurrentNum(limitNum);
            currentNum = limitNum;
        } else if (current > quantity) {
            ToastUtils.showText(getContext(), R.string.goods_num_can_not_increase);
            setCurrentNum(quantity);
            // Set directly as well, because setCurrentNum ignores a quantity below minNum while
            // the field still follows quantity.
            currentNum = quantity;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onKeyBoardHide(int keyCode, KeyEvent event) {
        commitInputNum();
    }

    /**
     * Clamps typed text to limitNum, then to quantity. A value under minNum keeps the previous
     * currentNum, and setCurrentNum then rewrites the text either way; empty text just restores
     * the last value. Example: limitNum 10, quantity 4, typed 7 becomes 4 with the cannot-increase
     * toast.
     */
    public void commitInputNum() {
        Editable editable = numberEditText.getText();
        if (editable != null && !TextUtils.isEmpty(editable.toString())) {
            try {
                String num = editable.toString().trim();
                int value = NumberUtils.parseInteger(num);
                if (value > limitNum) {
                    currentNum = limitNum;
                    ToastUtils.showText(getContext(), R.string.not_exceed_number);
                } else if (value > quantity){
                    currentNum = quantity;
                    ToastUtils.showText(getContext(), R.string.goods_num_can_not_increase);
                } else if (value >= minNum) {
                    currentNum = value;
                }

                setCurrentNum(currentNum);
            } catch (Exception e) {
                // Any exception during parsing or redisplay is printed and swallowed, so the
                // picker keeps running.
                e.printStackTrace();
            }
        } else {
            setCurrentNum(currentNum);
        }
    }

    /**
     * Called with the new value after a button press changes it; typed input and the setters do
     * not notify.
     */
    public interface OnNumberChangeListener {

        public void onNumberChanged(int currentNum);
    }
}
