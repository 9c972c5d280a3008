/*
 * Attaches text watchers that report an input's length to a callback after each edit. The card
 * number watcher also rewrites the text into groups of four, and only reports once the text is
 * already in that form.
 */
package com.velreren.financesdk.forpay.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells a page the length of an input after each change.
 */
public class InputWatcherUtils {

    /**
     * The callback must not be null: it is called after every change, including the first setText.
     */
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
                // A null Editable counts as length 0.
                callback.onResult(s == null ? 0 : s.length());
            }
        });
    }

    /**
     * A card number input shown in groups of four digits ("6222 0200 0000 1234"); the callback
     * gets the count of digits typed. Readers strip the spaces again.
     */
    public static void addCardNumWatcher(Context context, final EditText editText, final ResultCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only spaces are removed, so "6222 02000" gives "622202000"; any other character
                // stays and is counted.
                String digits = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before every fourth character after the first: "622202000"
                    // becomes "6222 0200 0".
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // setText fires this watcher again; on that pass the text already matches, so the
                // length is reported once, from the second pass, not twice.
                if (!grouped.toString().equals(s.toString())) {
                    editText.setText(grouped);
                    // The cursor always moves to the end, since inserted spaces shift the old
                    // position.
                    editText.setSelection(grouped.length());
                    return;
                }
                callback.onResult(digits.length());
            }
        });
    }
}
