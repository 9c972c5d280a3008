/*
 * EditText that reports a released Back key to a listener before the input method handles it, so a
 * keyboard closed with Back can be detected.
 */
package com.iqiyi.iqmall.fanfan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class TextEditTextView extends AppCompatEditText {
    OnKeyBoardHideListener keyBoardHideListener;
    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // On Back release the listener runs after the superclass has seen the event, and false is
        // returned so the input method still handles Back; presses and other keys go straight to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);
            if (keyBoardHideListener != null) {
                keyBoardHideListener.onKeyBoardHide(keyCode,event);
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Holds one listener at a time; passing null stops notifications.
     */
    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener){
        keyBoardHideListener = listener;
    }

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }
}
