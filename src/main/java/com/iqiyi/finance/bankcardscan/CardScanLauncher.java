/*
 * Starts the bank-card capture screen for a result from the given fragment and passes the real
 * name and access token as extras. The enabled flag starts as true and is only read here.
 */
package com.iqiyi.finance.bankcardscan;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.iqiyi.finance.bankcardscan.ui.CaptureActivity;

/**
 * 启动银行卡扫描页面
 */
public class CardScanLauncher {
    private static boolean enabled = true;

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static void start(Fragment parent, String realName, String accessToken) {
        final Intent intent = new Intent(parent.getActivity(), CaptureActivity.class);
        intent.putExtra("extra.real_name",realName);
        intent.putExtra("extra.access_token", accessToken);
        // The result returns to the fragment's onActivityResult with request code 10000.
        parent.startActivityForResult(intent, 10000);
    }
}
