/*
 * Runs on the main handler and retries the password login with its TokenCallback's token.
 */
package com.iqiyi.pui.lite;

class TokenLoginRunnable implements Runnable {
    final TokenCallback callback;

    TokenLoginRunnable(TokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.owner.onLoginWithToken(this.callback.token);
    }
}
