/*
 * Serves as the "passport_extra" module. sendDataToModule dispatches a PassportExBean by its
 * action, either to DeviceAuthHelper authorization or to PassportSdkInitializer.init, while
 * getDataFromModule answers through handleModuleData; any other ModuleBean type is passed to
 * PassportModule. Beans whose flags do not equal 8388608 are not acted on. On both paths the bean
 * is recycled in a finally block, so callers must not use it after the call. The single instance
 * is created on the first call to getInstance, through the holder class.
 */
package com.iqiyi.passportsdk;

import android.os.Bundle;

import com.iqiyi.passportsdk.login.DeviceAuthHelper;
import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

public class PassportExtraModule2 extends PassportModule {

    // Only beans carrying flag 8388608 are handled by this module
    private boolean isSpecialBean(PassportExBean bean) {
        if (bean == null) {
            return false;
        }

        // The comparison is exact equality, so flags of 8388609 are rejected here as well.
        if (bean.getFlags() != 8388608) {
            return false;
        }
        return true;
    }

    private Object handleBean(PassportExBean bean) {
        bean.getAction();

        return null;
    }

    private <V> void dispatchBean(PassportExBean bean, Callback<V> callback) {

        // check Action
        int action = bean.getAction();
        // Actions 218 and 2180 read their arguments from extras2; when the bundle is null they do
        // nothing and the callback is never called.
        switch (action) {
            case 218:
                Bundle bundle;
                if ((bundle = bean.extras2) != null) {
                    String from = bundle.getString("action");
                    String secret = bean.extras2.getString("token");
                    int needWebView = bean.extras2.getInt("requestCode");
                    String nextUrl = bean.extras2.getString("msg", null);
                    DeviceAuthHelper.startAuthorization(bean.context, from, secret, needWebView, nextUrl);
                }
                break;
            case 2180:
                Bundle extras;
                if ((extras = bean.extras2) != null) {
                    int authAction = extras.getInt("action");
                    String title = bean.extras2.getString("title");
                    String iconUrl = bean.extras2.getString("iconUrl");
                    DeviceAuthHelper.startAuthorizationWithCall(bean.context, authAction, title, iconUrl);
                }
                break;
            case 313:
                // Action 313 reads fields of the bean itself, not extras2, and does not call the
                // callback.
                PassportSdkInitializer.init(bean.context, bean.observer, bean.listener, bean.email);
                break;
            default:
                // An unknown action fails the callback with null, the same as a bean without the
                // flag.
                if (callback != null) {
                    callback.onFail(null);
                }
                break;
        }
    }

    public static PassportExtraModule2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public String getModuleName() {
        return "passport_extra";
    }

    @Override
    public <V> V getDataFromModule(ModuleBean moduleBean) {
        if (moduleBean instanceof PassportExBean) {
            return (V) handleModuleData((PassportExBean) moduleBean);
        }
        return super.getDataFromModule(moduleBean);
    }

    public <V> V handleModuleData(PassportExBean bean) {
        try {
            if (isSpecialBean(bean)) {
                return (V) handleBean(bean);
            }
            return null;
        } finally {
            // The finally block runs after the return value has been computed, so the bean is
            // recycled on every path, including the null return.
            PassportExBean.recycle(bean);
        }
    }

    @Override
    public <V> void sendDataToModule(ModuleBean moduleBean, Callback<V> callback) {
        if (moduleBean instanceof PassportExBean) {
            sendBean((PassportExBean) moduleBean, callback);
        } else {
            super.sendDataToModule(moduleBean, callback);
        }
    }

    public <V> void sendBean(PassportExBean bean, Callback<V> callback) {
        try {
            if (isSpecialBean(bean)) {
                dispatchBean(bean, callback);
            } else {
                // For a bean without the flag, the callback, if any, is failed with null.
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        } finally {
            PassportExBean.recycle(bean);
        }
    }

    private PassportExtraModule2() {};

    private static class SingletonHolder {
        /**
         * Java initializes the holder only when getInstance first touches it, so the instance is
         * created then and only once.
         */
        private static PassportExtraModule2 INSTANCE = new PassportExtraModule2();
    }
}
