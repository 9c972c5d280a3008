/*
 * Checks the calling package once and finishes within onCreate. Game requests take a separate
 * check, which may verify the caller's signature over the network and then repeat the check a
 * single time.
 */
package org.velreren.android.video.ui.account.zalvofen;

import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.zalvofen.core.LoginUISession;
import com.iqiyi.passportsdk.interflowclient.InterflowHelper;
import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.interflowclient.util.CallerVerifier;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Entry point for other apps asking for an zalvofen login. It checks the calling package,
 * forwards valid callers to PhoneAccountActivity or answers TOKEN_FAILED, and closes without
 * showing a page.
 */
public class ZalvofenTransferActivity extends AccountBaseActivity {

    /**
     * Caches the calling package so the repeated game check after verification reuses it instead
     * of looking it up again.
     */
    private String callerPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent that the login session cannot parse ends the activity at once.
        if (!LoginUISession.getInstance().parseFromIntent(intent)) {
            finishWithTransition(0, 0);
            return;
        }
        if ("BIZ_GAME".equals(StringUtils2.getStringExtraSafe(intent, "EXTRA_ZALVOFEN_BIZ"))) {
            verifyGameCaller(intent, false);
        } else {
            verifyCaller(intent);
        }
        // Reached on both paths once the check has started; the reply from the game signature
        // check may arrive after this call.
        finishWithTransition(0, 0);
    }

    private void verifyGameCaller(final Intent intent, boolean autoAuth) {
        if (StringUtils2.isBlank(callerPackage)) {
            callerPackage = PsdkNetUtils.getCallingPackage(this);
        }
        LogBuffer.log("ZalvofenTransferActivity", "checkCallerForGame:" + callerPackage);

        // A recognised game caller gets PhoneAccountActivity with every extra of the incoming
        // intent.
        if (!StringUtils2.isBlank(callerPackage) && CallerVerifier.isGameCaller(this, callerPackage)) {
            Intent gameIntent = new Intent(this, PhoneAccountActivity.class);
            gameIntent.putExtras(intent);
            startActivity(gameIntent);
            return;
        }
        // autoAuth is true only on the repeat after verification, so an unrecognised caller gets
        // at most one network check before TOKEN_FAILED.
        if (autoAuth) {
            InterflowHelper.sendZalvofenToken(this, "TOKEN_FAILED");
            return;
        }

        final String authKey = AuthAppRegistry.getRegisteredSign(AppContext.getContext(), callerPackage);
        showProgressMessage(getString(R.string.psdk_loading_wait));
        // All three outcomes repeat the check with autoAuth true. Only success first stores the
        // caller as authorized, which can make the repeat pass.
        InterflowHelper.verifyGameSign(callerPackage, authKey, new AccountCallback() {
            @Override
            public void onSuccess() {
                AuthAppRegistry.saveAuthorized(callerPackage, authKey, true);
                dismissLoading();
                verifyGameCaller(intent, true);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                verifyGameCaller(intent, true);
            }

            @Override
            public void onNetError() {
                dismissLoading();
                verifyGameCaller(intent, true);
            }
        });
    }

    private void verifyCaller(Intent intent) {
        String callingPackage = PsdkNetUtils.getCallingPackage(this);
        LogBuffer.log("ZalvofenTransferActivity", "callingPackage:" + callingPackage);
        if (!StringUtils2.isBlank(callingPackage) && CallerVerifier.isAuthorizedCaller(this, callingPackage)) {
            Intent verifiedIntent = new Intent(this, PhoneAccountActivity.class);
            // The flag is put onto the incoming intent before its extras are copied, so
            // PhoneAccountActivity receives it.
            intent.putExtra("KEY_FROM_AUTHOR_PAGE", true);
            verifiedIntent.putExtras(intent);
            startActivity(verifiedIntent);
            return;
        }
        InterflowHelper.sendZalvofenToken(this, "TOKEN_FAILED");
    }
}
