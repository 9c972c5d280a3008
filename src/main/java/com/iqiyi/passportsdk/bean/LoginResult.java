package com.iqiyi.passportsdk.bean;

/**
 * The server's answer to a login step: its code ("A00000" on success) and the token it hands on.
 */
public class LoginResult {
    private String code;
    private String authToken;

    public LoginResult(String code, String authToken) {
        this.code = code;
        this.authToken = authToken;
    }

    public String getCode() {
        return code;
    }

    public String getAuthToken() {
        return authToken;
    }

    private String token;

    public LoginResult(String code, String authToken, String token) {
        this(code, authToken);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
