/*
 * Drives a six-box SMS code entry made of single-digit EditTexts and matching underline views.
 * currentIndex points at the next box to fill, and every box's watcher moves it forward or back
 * and shifts focus. A custom key listener sends digit and delete keys to the box at currentIndex,
 * not to whichever box raised the event. fillCode puts the first digit of a whole code into the
 * current box and parks the rest in pendingDigits. The watcher then drains pendingDigits one box
 * at a time. Clicks and focus changes are passed to LoginHost.
 */
package app.smslogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.baseui.R;

import java.util.ArrayList;

public class SmsCodeViewHolder {
    /**
     * List position is the box index 0 to 5, in the same order as codeLines.
     */
    public ArrayList<EditText> codeInputs;
    public ArrayList<View> codeLines;
    public TextView phoneText;
    public TextView verifyCodeButton;
    /**
     * Ranges from 0 to 6; it reaches 6 once the last box has been filled.
     */
    public int currentIndex;
    /**
     * While true, the delete key posts the reset message instead of clearing a box.
     */
    public boolean clearingAll = false;
    /**
     * Posts message 0, so a reset can be scheduled as a Runnable; handling message 0 removes any
     * copy of this task still queued.
     */
    public Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Bound to the main looper so the underline views are only touched on the UI thread.
     */
    public Handler clearHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeCallbacks(clearTask);
                for (View line : codeLines) {
                    line.setEnabled(true);
                    line.setSelected(false);
                }
                clearingAll = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Digits of a filled code that have not yet been placed in boxes, or null when none remain.
     */
    public String pendingDigits;
    private LoginHost callback;

    public SmsCodeViewHolder(View view, LoginHost loginHost) {
        this.callback = loginHost;
        codeInputs = new ArrayList<EditText>();
        codeLines = new ArrayList<View>();
        currentIndex = 0;

        // The order in which boxes are added fixes their index, so box 1 must come first.
        EditText et1 = (EditText) view.findViewById(R.id.enter_pwd_block1);
        EditText et2 = (EditText) view.findViewById(R.id.enter_pwd_block2);
        EditText et3 = (EditText) view.findViewById(R.id.enter_pwd_block3);
        EditText et4 = (EditText) view.findViewById(R.id.enter_pwd_block4);
        EditText et5 = (EditText) view.findViewById(R.id.enter_pwd_block5);
        EditText et6 = (EditText) view.findViewById(R.id.enter_pwd_block6);
        codeInputs.add(et1);
        codeInputs.add(et2);
        codeInputs.add(et3);
        codeInputs.add(et4);
        codeInputs.add(et5);
        codeInputs.add(et6);

        View v1 = view.findViewById(R.id.vcode_line1);
        View v2 = view.findViewById(R.id.vcode_line2);
        View v3 = view.findViewById(R.id.vcode_line3);
        View v4 = view.findViewById(R.id.vcode_line4);
        View v5 = view.findViewById(R.id.vcode_line5);
        View v6 = view.findViewById(R.id.vcode_line6);
        codeLines.add(v1);
        codeLines.add(v2);
        codeLines.add(v3);
        codeLines.add(v4);
        codeLines.add(v5);
        codeLines.add(v6);

        // Every box gets the same watcher, focus handler, key listener and filters; all of them
        // act on the shared currentIndex.
        for (EditText et : codeInputs) {
            et.addTextChangedListener(new CodeTextWatcher());
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        callback.onSubmitClick(getCurrentInput());
                    }
                }
            });
            et.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                public boolean onKeyDown(View view, Editable text, int keyCode,
                        KeyEvent event) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
                    // Delete clears the box before currentIndex, which is the last filled one.
                    // That box's watcher then moves the index back. For example, with three digits
                    // typed (index 3), delete clears box 2 and the index becomes 2.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (clearingAll) {
                            clearHandler.sendEmptyMessage(0);
                        } else if (currentIndex != 0) {
                            codeInputs.get(currentIndex - 1).setText(null);
                        }
                        return true;
                    } else if (keyCode >= KeyEvent.KEYCODE_0 &&
                            keyCode <= KeyEvent.KEYCODE_9) {
                        // The digit is appended to the box at currentIndex, so input lands in
                        // order even if another box has focus.
                        getCurrentInput().getText().append("" + (keyCode - KeyEvent.KEYCODE_0));
                    }
                    return false;
                }

                @Override
                public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable content, int states) {

                }
            });
            // The first filter drops the whole insertion if any character in it is not a digit (""
            // replaces it); null accepts the text as is. LengthFilter(1) then caps each box at one
            // character.
            et.setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (!Character.isDigit(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    },
                    new InputFilter.LengthFilter(1)
            });
        }
        // Tapping the box row reports the box at currentIndex.
        view.findViewById(R.id.enter_pwd_edits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSubmitClick(getCurrentInput());
            }
        });

        phoneText = (TextView) view.findViewById(R.id.tv_sms_phone);
        verifyCodeButton = (TextView) view.findViewById(R.id.tv_verify_code);
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onResendClick();
            }
        });
    }

    /**
     * After the sixth digit currentIndex is 6, one past the last box, so the last box (index 5) is
     * returned instead.
     */
    public EditText getCurrentInput() {
        if (currentIndex > 5) {
            return codeInputs.get(currentIndex - 1);
        }
        return codeInputs.get(currentIndex);
    }

    /**
     * Precondition: code must be non-empty, or charAt(0) throws. For "123456", '1' goes into the
     * current box and pendingDigits becomes "23456". A one-digit code leaves pendingDigits as it
     * was.
     */
    public void fillCode(String code) {
        PassportLog.logFormat("SmsCodeViewHolder--> ", "the parse date is : ", code);
        char first = code.charAt(0);
        if (code.length() > 1) {
            pendingDigits = code.substring(1);
        }
        EditText codeInput = getCurrentInput();
        // setText fires the box's watcher, which advances the index and pulls the next pending
        // digit.
        codeInput.setText(String.valueOf(first));
        codeInput.setSelection(codeInput.getText().length());
    }

    /**
     * Tells a one-character insert from a one-character delete by comparing the lengths captured
     * before the change. A replacement that keeps the same length changes nothing.
     */
    private class CodeTextWatcher implements TextWatcher {
        int oldLength;
        int newLength;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            newLength = after;
            oldLength = count;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // added a char
            if (newLength == oldLength + 1) {
                // A disabled underline marks its box as filled.
                codeLines.get(currentIndex).setEnabled(false);
                // At the last box, focus is not moved and the index goes to 6, which
                // getCurrentInput treats as the last box.
                if (currentIndex == 5) {
                    callback.isBindPhoneMode();
                    ++currentIndex;
                } else {
                    ++currentIndex;
                    getCurrentInput().requestFocus();
                    if (pendingDigits != null && pendingDigits.length() > 0) {
                        char first = pendingDigits.charAt(0);
                        if (pendingDigits.length() > 1) {
                            pendingDigits = pendingDigits.substring(1);
                        } else {
                            pendingDigits = null;
                        }
                        // This setText fires the next box's watcher while still inside this one.
                        // For "23456", each nested call places one digit until pendingDigits is
                        // null.
                        getCurrentInput().setText(String.valueOf(first));
                    }
                }
            }
            // deleted a char
            else if (newLength == oldLength - 1) {
                // Guards against moving below the first box.
                if (currentIndex != 0) {
                    --currentIndex;
                }
                // Re-enables the underline of the box that is now empty.
                codeLines.get(currentIndex).setEnabled(true);
                getCurrentInput().requestFocus();
            }
        }
    }
}
