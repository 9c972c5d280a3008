/*
 * Process-wide fingerprint module that adds a direct path for FingerPrintExBean requests on top of
 * the inherited ModuleBean routing. For those beans, getDataFromModule checks the flags, fills in
 * the application context when none is set, and dispatches by action. Action 104 fetches the
 * cached or newly requested fingerprint, saves it and returns it, and also reports the async
 * result to the bean's own callback. Other bean types fall through to FingerPrintCommunication,
 * which also recycles them.
 */
package com.velreren.security.fp;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fp.util.FingerPrintSaver;
import com.velreren.security.fp.util.FpOuterUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleBean;

public class FingerPrintModule extends FingerPrintDataModule {
    /**
     * TAG is passed as the first argument to FpDebugLog.log, so it becomes the backend's log tag.
     */
    private static final String TAG = "b";

    private FingerPrintModule() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that setup run once.
     */
    private static class SingletonHolder {
        static FingerPrintModule INSTANCE = new FingerPrintModule();
    }

    public static FingerPrintModule getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String getModuleName() {
        return "fingerprint";
    }

    /**
     * Same flags test as isModuleMatch, plus a debug log of the value; a null bean fails.
     */
    private boolean checkModuleId(FingerPrintExBean fingerPrintExBean) {
        if (fingerPrintExBean != null) {
            int moduleId = fingerPrintExBean.getFlags();
            FpDebugLog.log(TAG, "checkActionModule module id : ", moduleId);
            return moduleId == 46137344;
        }
        return false;
    }

    private Object fetchDataByAction(final FingerPrintExBean bean) {
        switch (bean.getAction()) {
            case 101:
                return getPlatformCode();
            case 102:
                return getDeviceName();
            case 103:
                return getAccountName();
            case 105:
                return getExtraJson();
            case 104:
                // The returned string is saved and returned at once, while the callback reports
                // the async outcome to bean.callback; the save uses bean.context, which
                // getDataFromModule has already filled in.
                final String fp = FpOuterUtils.getCachedDfpOrRequest(QyContext.getAppContext(), new Callback<String>() {
                    @Override
                    public void onFailed(String errorMessage) {
                        if (bean.callback != null) {
                            bean.callback.onFailure(errorMessage);
                        }
                        DebugLog.log("fingerprintModule", "getCachedDfpOrDoRequest onFailed : " + errorMessage);
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (bean.callback != null) {
                            bean.callback.onSuccess(s);
                        }

                        DebugLog.log("fingerprintModule", "getCachedDfpOrDoRequest success : " + s);
                    }
                });
                FingerPrintSaver.saveFingerPrint(bean.context, fp);
                return fp;
        }
        return null;
    }

    private <V> void sendAction(FingerPrintExBean fingerPrintExBean, org.velreren.video.module.icommunication.Callback<V> callback) {
    }

    @Override
    public <V> V getDataFromModule(ModuleBean moduleDataExBean) {
        // FingerPrintExBean requests bypass the base class's try/catch and recycling, so
        // exceptions reach the caller and the bean is not recycled here.
        if (moduleDataExBean instanceof FingerPrintExBean) {
            FingerPrintExBean bean = (FingerPrintExBean) moduleDataExBean;
            if (!checkModuleId(bean)) {
                return null;
            }
            if (bean.context == null) {
                bean.context = QyContext.getAppContext();
            }


            return (V) fetchDataByAction(bean);
        }
        return super.getDataFromModule(moduleDataExBean);
    }


    @Override
    public void sendDataToModule(ModuleBean moduleDataExBean) {
        // A FingerPrintExBean is handled here and never forwarded to the superclass, even when its
        // flags do not match; any other bean goes to the superclass's sendDataToModule.
        if (moduleDataExBean instanceof FingerPrintExBean) {
            FingerPrintExBean bean = (FingerPrintExBean) moduleDataExBean;
            if (!isModuleMatch(moduleDataExBean)) {
                return;
            }
            if (bean.context == null) {
                bean.context = QyContext.getAppContext();
            }
            sendAction(bean, null);
        } else {
            super.sendDataToModule(moduleDataExBean);
        }
    }

}
