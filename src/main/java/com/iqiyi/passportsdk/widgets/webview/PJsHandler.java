/*
 * Maps the two page-side passport bridge calls, login and logout, onto one view callback object.
 * Each getter builds a new handler tagged with its bridge name. That handler forwards the page's
 * reply function to the matching callback.
 */
package com.iqiyi.passportsdk.widgets.webview;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class PJsHandler {

    public static final String TAG = "PJsHandler";

    private IViewHandler viewHandler;
    private static final String LOGIN = "passportLogin";
    private static final String LOGOUT = "passportLogout";

    public interface IViewHandler {
        void onLogin(CallBackFunction func);

        void onLogout(CallBackFunction func);
    }

    public PJsHandler(IViewHandler viewHandler) {
        this.viewHandler = viewHandler;
    }

    public PassBridge getLoginHandler() {
        return new PassBridge(LOGIN, viewHandler);
    }

    public PassBridge getLogoutHandler() {
        return new PassBridge(LOGOUT, viewHandler);
    }

    /**
     * The name given at construction picks which callback runs; the handler's name() is the key it
     * is registered under.
     */
    public class PassBridge implements BridgeHandler {

        private IViewHandler viewHandler;
        private String name;

        public PassBridge(String name, IViewHandler viewHandler) {
            this.name = name;
            this.viewHandler = viewHandler;
        }

        public String name() {
            return name;
        }

        @Override
        public void handler(String data, CallBackFunction function) {
            // The data sent by the page is ignored. With no callback object, or with a name other
            // than the two constants, the call does nothing and the page's reply function is never
            // invoked.
            if (viewHandler != null) {
                switch (name) {
                    case LOGIN:
                        viewHandler.onLogin(function);
                        break;
                    case LOGOUT:
                        viewHandler.onLogout(function);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
