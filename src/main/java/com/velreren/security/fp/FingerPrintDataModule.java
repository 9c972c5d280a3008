/*
 * Supplies the fingerprint provider values by reading cached results from FpOuterUtils with the
 * application context from QyContext. requestToken adapts the module-bus Callback to the SDK's
 * Callback type. It forwards success or failure and saves each successful fingerprint through
 * FingerPrintSaver.
 */
package com.velreren.security.fp;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;
import com.velreren.security.fp.util.FingerPrintSaver;
import com.velreren.security.fp.util.FpOuterUtils;

public class FingerPrintDataModule extends FingerPrintCommunication{

    @Override
    public String getPlatformCode() {
        return FpOuterUtils.getCachedDfp(QyContext.getAppContext());
    }

    @Override
    public void requestToken(final Callback callback) {
        // A null callback is allowed; the result is still logged and, on success, saved.
        FpOuterUtils.getCachedDfpOrRequest(QyContext.getAppContext(), new com.velreren.security.fingerprint.action.Callback<String>() {

            @Override
            public void onFailed(String errorMessage) {
                if(callback != null) {
                    callback.onFail(errorMessage);
                }
               DebugLog.log("fingerprintModule", "getCachedDfpOrDoRequest onFailed : " + errorMessage);
            }

            @Override
            public void onSuccess(String finger) {
                if(callback != null) {
                    callback.onSuccess(finger);
                }
                // Saving runs after the caller is notified, so a callback that throws in onSuccess
                // skips the save.
                FingerPrintSaver.saveFingerPrint(QyContext.getAppContext(), finger);
               DebugLog.log("fingerprintModule", "getCachedDfpOrDoRequest success : " + finger);
            }
        });
    }

    @Override
    public String getDeviceName() {
        return FpOuterUtils.getSpCachedDfp(QyContext.getAppContext());
    }

    @Override
    public String getAccountName() {
        return FpOuterUtils.getCachedEnvInfo2(QyContext.getAppContext());
    }

    @Override
    public JSONObject getExtraJson() {
        // Returns a new empty object on each call, so a caller that fills it does not affect other
        // callers.
        return new JSONObject();
    }
}
