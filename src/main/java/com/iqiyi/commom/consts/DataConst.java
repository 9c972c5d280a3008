/*
 * Codes for push message types: notification is 0, pass-through is 1.
 */
package com.iqiyi.commom.consts;

public class DataConst {
    public static class MessageType {
        public static final int MESSAGE_TYPE_NOTIFICATION = 0;
        public static final int MESSAGE_TYPE_PASS_THROUGH = 1;
    }
}
