/*
 * Hosts the multi-part profile edit screen in one container layout, opening on
 * MultiEditInfoNameIconFragment and sending the back key to it. showFragment swaps the fragment in
 * R.id.container and records it in currentFragment. onKeyDown reads currentFragment to decide
 * whether to consume the back key.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import account.editinfo.ui.nameicon.MultiEditInfoNameIconFragment;

import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class MultiEditInfoActivity extends AccountBaseActivity {
    private Fragment currentFragment;

    public void showFragment(Fragment fragment, String tag, boolean isSave) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        // When isSave is true, the replacement is pushed onto the back stack so that back returns
        // to the previous fragment; onCreate passes false, so the first screen has nothing beneath
        // it.
        if (isSave)
            fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
        // currentFragment is set as soon as commit is called, even though commit only schedules
        // the transaction to run later.
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringUtils2.showSecondaryDialog(this);
        // The layout must be in place before showFragment runs, because its transaction targets
        // R.id.container inside this layout.
        setContentView(R.layout.psdk_fragments);
        showFragment(new MultiEditInfoNameIconFragment(), "MultiEditInfoNameIconUI", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While MultiEditInfoNameIconFragment is current, back is consumed here and handed to its
        // handleBackKey, so the default handling never runs; other keys and other fragments fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof MultiEditInfoNameIconFragment) {
            ((MultiEditInfoNameIconFragment) currentFragment).handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
