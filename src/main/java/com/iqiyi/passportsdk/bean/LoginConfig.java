package com.iqiyi.passportsdk.bean;

/**
 * The login settings the server may send: a block on a third-party login with its message.
 */
public class LoginConfig {

    /** Null while no block is set. */
    public LoginBlockInfo blockInfo;

    public static class LoginBlockInfo {
        /** 1: a toast with the text; 2: a dialog with it. */
        public int type;
        public String text;
    }
}
