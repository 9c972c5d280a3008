package com.iqiyi.passportsdk.page;

/**
 * The phone that the current login flow works on (LoginManager.getPhoneInfo), handed to the
 * SMS verification that a verify-center result starts.
 */
public class PhoneInfoResult {

    public static class Info {
        public String areaCode;
        public String phoneNumber;

        public Info(String areaCode, String phoneNumber) {
            this.areaCode = areaCode;
            this.phoneNumber = phoneNumber;
        }
    }
}
