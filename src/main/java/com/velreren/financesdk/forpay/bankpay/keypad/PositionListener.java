/*
 * Single callback reporting a changed position along with the current length.
 */
package com.velreren.financesdk.forpay.bankpay.keypad;

public interface PositionListener {
    void onPositionChanged(int position, int length);
}
