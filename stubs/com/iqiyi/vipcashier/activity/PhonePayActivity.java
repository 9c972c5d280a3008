package com.iqiyi.vipcashier.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the outside VIP pay SDK's cashier screen (a billing service that no registry serves),
 * which the pay SDK's VIP links open (CashierJump): it shows the offer the link names (its
 * parameters) and a pay button; a pay answers unpaid (PAY_RESULT_STATE 620002) and the screen
 * closes, back to the page that opened it.
 */
public class PhonePayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("会员收银台");
        page.addView(title);
        Uri offer = getIntent().getData();
        if (offer != null) {
            for (String name : offer.getQueryParameterNames()) {
                TextView line = new TextView(this);
                line.setText(name + ": " + offer.getQueryParameter(name));
                page.addView(line);
            }
        }
        Button pay = new Button(this);
        pay.setText("立即支付");
        pay.setOnClickListener(v -> {
            Toast.makeText(this, "未支付", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED, new Intent().putExtra("PAY_RESULT_STATE", 620002));
            finish();
        });
        page.addView(pay);
        setContentView(page);
    }
}
