/*
 * Routes module-bus requests to the fingerprint provider methods by action code, only for beans
 * whose flags equal 46137344. getDataFromModule maps actions 101, 102, 103 and 105 to
 * getPlatformCode, getDeviceName, getAccountName and getExtraJson. sendDataToModule maps action
 * 104 to the asynchronous requestToken. Both entry points recycle the bean in a finally block, so
 * callers must not touch it after the call. Both log failures and rethrow them only when LogUtils
 * reports debug mode.
 */
package com.velreren.security.fp;

import org.velreren.video.module.external.InfoProvider;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.LogUtils;

// Base of FingerPrintModule; subclasses implement the methods for the actual work
public abstract class FingerPrintCommunication extends BaseCommunication<ModuleBean> implements InfoProvider {

    /**
     * A null bean or any other flags value is rejected, so the caller gets null or nothing
     * happens.
     */
    protected boolean isModuleMatch(ModuleBean moduleBean) {
        return moduleBean != null && moduleBean.getFlags() == 46137344;
    }

    @Override
    public <V> V getDataFromModule(ModuleBean moduleBean) {
        try {
            if (!isModuleMatch(moduleBean)) {
                return null;
            }
            // The result is computed before the finally block recycles the bean; the cast to V is
            // unchecked, so a wrong type request fails at the caller's assignment.
            return (V) fetchData(moduleBean);
        } catch (Exception e) {
            LogUtils.e("fingerprintModule", "getDataFromModule# error=", e);
            if (LogUtils.isDebug()) {
                throw e;
            }
            return null;
        } finally {
            ModuleBean.recycle(moduleBean);
        }
    }

    @Override
    public <V> void sendDataToModule(ModuleBean moduleBean, Callback<V> callback) {
        try {
            if (isModuleMatch(moduleBean)) {
                doAction(moduleBean, callback);
            }
        } catch (Exception e) {
            LogUtils.e("fingerprintModule", "sendDataToModule# error=", e);
            if (LogUtils.isDebug()) {
                throw e;
            }
        } finally {
            ModuleBean.recycle(moduleBean);
        }
    }

    /**
     * Only action 104 is handled; any other action is ignored and the callback is never invoked.
     */
    private <V> void doAction(ModuleBean moduleBean, Callback<V> callback) {
        switch (moduleBean.getAction()) {
            case 104:
                LogUtils.d("fingerprintModule", "doAction# action=", moduleBean.getAction());
                // Unchecked cast: action 104 expects a Callback of String, because requestToken
                // reports the token as text.
                Callback<String> tokenCallback = (Callback<String>) callback;
                requestToken(tokenCallback);
                break;
        }
    }

    /**
     * Unknown action codes, including 104 on this path, fall through to null.
     */
    private Object fetchData(ModuleBean moduleBean) {
        switch (moduleBean.getAction()) {
            case 101:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                return getPlatformCode();
            case 102:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                return getDeviceName();
            case 103:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                return getAccountName();
            case 105:
                LogUtils.d("fingerprintModule", "getData# action=", moduleBean.getAction());
                return getExtraJson();
        }
        return null;
    }
}
