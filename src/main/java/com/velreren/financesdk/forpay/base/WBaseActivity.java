/*
 * Extends the base payment activity with the shared content layout, a finish broadcast receiver
 * and a keyboard check on back. The receiver is registered in onCreate and unregistered in
 * onDestroy. It finishes this activity when either of its two actions arrives.
 */
package com.velreren.financesdk.forpay.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;

public class WBaseActivity extends PayBaseActivity {

    private FinishReceiver finishReceiver;

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Comparing from the constant string side keeps a null action from throwing.
            if ("receiver_action_finish_pay".equals(action) ||
                    "receiver_action_finish_list".equals(action)) {
                finish();
            }
        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_action_finish_pay");
        intentFilter.addAction("receiver_action_finish_list");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // While the keyboard is showing, a back press is ignored entirely: no fragment is popped
        // and the activity does not finish.
        if (KeyboardUtils.isKeyboardShowing()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_w_main_view);
        finishReceiver = new FinishReceiver();
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }
}
