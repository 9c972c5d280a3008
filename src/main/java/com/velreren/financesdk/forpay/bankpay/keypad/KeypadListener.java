/*
 * Callbacks for keypad progress (position and length), completion and reset.
 */
package com.velreren.financesdk.forpay.bankpay.keypad;

public interface KeypadListener {
    void onPositionChanged(int position, int length);

    void onFinished();

    void reset();
}
