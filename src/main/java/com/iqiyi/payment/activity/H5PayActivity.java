/*
 * Opens a web payment page. createIntent puts the pay type and URL into extras, and onCreate reads
 * them back. Unless the URL is empty, it then adds an H5PayFragment built from both values.
 */
package com.iqiyi.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.basepay.base.PayBaseActivity;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.payment.R;

public class H5PayActivity extends PayBaseActivity {

    private String payType;

    private String url;

    public static Intent createIntent(Context context, String payType, String url) {
        Intent intent = new Intent(context, H5PayActivity.class);
        // These keys must match the ones parseIntent reads.
        intent.putExtra("payType", payType);
        intent.putExtra("url", url);
        return intent;
    }

    private void parseIntent() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            payType = getIntent().getStringExtra("payType");
        }
    }

    private void loadFragment() {
        addFragment(H5PayFragment.newInstance(payType, url), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_base_trans_maincontainer);
        parseIntent();
        // Finishing here, before loadFragment, means no fragment is added without a URL to load.
        if (CommonUtils.isEmpty(this.url)) {
            finish();
            return;
        }
        loadFragment();
    }
}
