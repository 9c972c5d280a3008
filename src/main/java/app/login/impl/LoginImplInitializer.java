package app.login.impl;

import account.lite.LiteAccountProxy;

/**
 * Installs the app's login UI: the handler of the lite (half-screen) login screen.
 */
public class LoginImplInitializer {

    public static void init() {
        LiteAccountProxy.delegate = new LoginUiImpl();
    }
}
