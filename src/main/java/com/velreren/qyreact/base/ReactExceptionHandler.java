/*
 * Receives exceptions thrown from native module calls, logs them and, when a listener is set,
 * forwards each one with the module, bundle, extra info and method names stored through the
 * setters.
 */
package com.velreren.qyreact.base;

import android.os.Bundle;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.velreren.qyreact.utils.RnLogger;

public class ReactExceptionHandler implements NativeModuleCallExceptionHandler {

    private String moduleName;
    private String bundleName;
    private String extraInfo;
    private String methodName;
    private ExceptionListener exceptionListener;

    public void setListener(ExceptionListener listener) {
        this.exceptionListener = listener;
    }

    public void setMethodName(String method) {
        this.methodName = method;
    }

    public void setBundleName(String bundle) {
        this.bundleName = bundle;
    }

    @Override
    public void handleException(Exception e) {
        RnLogger.error("QYBaseReactExceptionHan", "handleException: " + e.toString());
        if (this.exceptionListener != null) {
            exceptionListener.onException(moduleName, bundleName, extraInfo, methodName, e);
        }
    }

    public interface ExceptionListener {
        void onException(String module, String bundle, String page, String method, Exception e);
    }

    public void setModuleName(String name) {
        this.moduleName = name;
    }

    public void setExtraInfo(Bundle info) {
        // A null Bundle is ignored and keeps the previous text; otherwise the Bundle's toString
        // form is stored.
        if (info != null) {
            extraInfo = info.toString();
        }
    }

}
