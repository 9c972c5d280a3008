/*
 * Routes cross-module messages to passport operations by the integer action code in a ModuleBean.
 * getDataFromModule handles synchronous queries and returns a value directly. sendDataToModule
 * handles operations that report through a Callback. Both entry points first require isSupported
 * to accept the module, and both recycle the module in a finally block, so a caller must not reuse
 * it after either call. Failures are logged and swallowed, except in debug mode, where they
 * propagate to the caller.
 */
package com.iqiyi.passportsdk;

import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.external.passport.PassportExtApi;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.LogUtils;

public abstract class PassportExtraModule extends BaseCommunication<ModuleBean> implements PassportExtApi {

    /**
     * Maps query codes to the isExtra* checks. Only code 125 reads an argument, a String in
     * "arg0". Any other code falls through to null, which getDataFromModule passes back unchanged.
     */
    private Object dispatchGetData(ModuleBean module) {
        switch (module.getAction()) {
            case 125:
                String key = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction(), ", arg0=", key);
                return isExtraKey(key);
            case 417:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraEnabled();
            case 418:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraBound();
            case 419:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraValid();
            case 420:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraVerified();
            case 421:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraActive();
            case 422:
                LogUtils.d("passport_extraModule", "getData# action=", module.getAction());
                return isExtraPending();
        }
        return null;
    }

    /**
     * Accepts only a non-null module whose flags equal this exact constant, so messages meant for
     * other modules are rejected here. Subclasses may override this check.
     */
    protected boolean isSupported(ModuleBean module) {
        return module != null && module.getFlags() == 180355072;
    }

    @Override
    public <V> V getDataFromModule(ModuleBean module) {
        try {
            if (!this.isSupported(module)) {
                return null;
            }
            return (V) this.dispatchGetData(module);
        } catch (Exception e) {
            LogUtils.e("passport_extraModule", "getDataFromModule# error=", e);
            // In debug mode the exception reaches the caller. Otherwise the caller gets null, the
            // same result as for an unsupported module.
            if (LogUtils.isDebug()) {
                throw e;
            }
            return null;
        } finally {
            // Runs after the return value is computed, including on early returns and exceptions,
            // so all extras must be read during dispatch and not later.
            ModuleBean.recycle(module);
        }
    }

    @Override
    public <V> void sendDataToModule(ModuleBean module, Callback<V> callback) {
        try {
            if (isSupported(module)) {
                dispatchAction(module, callback);
            }
        } catch (Exception e) {
            LogUtils.e("passport_extraModule", "sendDataToModule# error=", e);
            if (LogUtils.isDebug()) {
                throw e;
            }
        } finally {
            ModuleBean.recycle(module);
        }
    }

    /**
     * Reads arguments from the extras "arg0" to "arg5" according to the code and passes the
     * callback on as a raw Callback. A wrong extra type throws ClassCastException, which
     * sendDataToModule catches. An unknown code does nothing, so the callback is never called.
     */
    private <V> void dispatchAction(ModuleBean module, Callback<V> callback) {
        switch (module.getAction()) {
            case 206:
                String value = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", value);
                deleteExtraField(value, (Callback) callback);
                break;
            case 219:
                // Unboxing a missing "arg0" throws NullPointerException, which is handled like any
                // other dispatch failure.
                int codeGetString = (Integer) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", codeGetString);
                sendExtraWarn(codeGetString, (Callback) callback);
                break;
            case 221:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                // This action takes no callback, so the caller's callback is never notified for
                // code 221.
                resetExtra();
                break;
            case 225:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraToken((Callback) callback);
                break;
            case 266:
                PassportExBean exBean = (PassportExBean) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", exBean);
                launchExtraBean(exBean, (Callback) callback);
                break;
            case 275:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraJson((Callback) callback);
                break;
            case 299:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraName((Callback) callback);
                break;
            case 400:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraJsonObject((Callback) callback);
                break;
            case 416:
                // The six strings are passed in extra order, arg0 through arg5, and that order
                // must match the parameter order of requestExtraSix.
                String saveKey = (String) module.getExtra("arg0");
                String saveValue = (String) module.getExtra("arg1");
                String saveDivider = (String) module.getExtra("arg2");
                String saveGo = (String) module.getExtra("arg3");
                String savePo = (String) module.getExtra("arg4");
                String saveIt = (String) module.getExtra("arg5");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", saveKey, ", arg1=", saveValue, ", arg2=", saveDivider, ", arg3=", saveGo, ", arg4=", savePo, ", arg5=", saveIt);
                requestExtraSix(saveKey, saveValue, saveDivider, saveGo, savePo, saveIt, (Callback) callback);
                break;
            case 211:
                Bundle params = (Bundle) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", params);
                loginUIExtra(params, (Callback) callback);
                break;
            case 212:
                String deleteKey = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", deleteKey);
                sendExtraField(deleteKey, (Callback) callback);
                break;
            case 216:
                String shared = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", shared);
                sendExtraName(shared, (Callback) callback);
                break;
            case 217:
                String owner = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", owner);
                sendExtraOwner(owner, (Callback) callback);
                break;
            case 440:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraInfo((Callback) callback);
                break;
            case 441:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraStatus((Callback) callback);
                break;
            case 236:
                Bundle bundle = (Bundle) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", bundle);
                loginExtraSetAsync(bundle, (Callback) callback);
                break;
            case 237:
                String save = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", save);
                sendExtraKey(save, (Callback) callback);
                break;
            case 238:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraCount((Callback) callback);
                break;
            case 286:
                PassportExBean bean = (PassportExBean) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", bean);
                handleExtraBean(bean, (Callback) callback);
                break;
            case 287:
                String valueKey = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", valueKey);
                sendExtraToken(valueKey, (Callback) callback);
                break;
            case 288:
                String received = (String) module.getExtra("arg0");
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction(), ", arg0=", received);
                clearExtraKey(received, (Callback) callback);
                break;
            case 423:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraRegion((Callback) callback);
                break;
            case 424:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraValue((Callback) callback);
                break;
            case 425:
                LogUtils.d("passport_extraModule", "doAction# action=", module.getAction());
                fetchExtraOwner((Callback) callback);
                break;
        }
    }


}
