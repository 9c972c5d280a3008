package com.velreren.financesdk.forpay.util.keyboard;

/**
 * Told of each key of the SDK's pay keyboard: onKeyInput(0, digit) for a digit, onKeyInput(1,
 * null) for delete; onSubmit once the entry has its full length; onClear when a new entry starts.
 */
public interface KeyboardInputListener {
    void onKeyInput(int action, Object key);

    void onSubmit();

    void onClear();
}
