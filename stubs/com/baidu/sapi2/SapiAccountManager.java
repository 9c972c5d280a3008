package com.baidu.sapi2;

import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.http.RequestCallback;

/**
 * Stand-in for Baidu's account SDK (SAPI), a sign-in service no registry serves: the account
 * service that the passport SDK hands the user's opt token to, and whose login it falls back to
 * when QQ is not installed. No Baidu account app is on this machine, so its login answers failed.
 */
public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private final AccountService accountService = new AccountService();

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public static class AccountService {
        private String accessToken;

        public void setAccessToken(String token) {
            accessToken = token;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void requestLogin(Context context, RequestCallback<Bundle> callback) {
            callback.onFailed("no Baidu account app");
        }
    }
}
