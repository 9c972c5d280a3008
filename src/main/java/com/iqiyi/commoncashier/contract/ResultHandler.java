/*
 * Resolves a string by id with a default and shows a toast; QidouView uses it as its
 * ResultCallback type argument.
 */
package com.iqiyi.commoncashier.contract;

public interface ResultHandler {

    String resolveString(String idRes, String defaultString);

    void showToast(String msg);

}
