package com.iqiyi.finance.bankcardscan.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Bundle;

/**
 * Stand-in for the bank-card scanner's camera screen (a device: camera preview and on-device card
 * detection). This machine has no camera, so the scan ends at once as cancelled
 * (RESULT_CANCELED, no card number), which the card-number page ignores, and there is no preview
 * handler for the detector to post to.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public Handler getHandler() {
        return null;
    }
}
