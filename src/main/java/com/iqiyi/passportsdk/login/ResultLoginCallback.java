package com.iqiyi.passportsdk.login;

/**
 * The login callback of a caller that waits for the login page's activity result: once the user
 * is logged in, the page clears it and finishes with RESULT_OK.
 */
public class ResultLoginCallback extends LoginCallbackAdapter<Object> {
}
