/*
 * A bare FragmentActivity whose creation only runs the default setup and sets no layout.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class TransferPageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
