package com.velreren.financesdk.forpay.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells a page the length of an input after each change.
 */
public class InputWatcherUtils {

    public static void addLengthWatcher(EditText editText, final ResultCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onResult(s == null ? 0 : s.length());
            }
        });
    }
}
