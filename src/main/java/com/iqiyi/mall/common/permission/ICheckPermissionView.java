package com.iqiyi.mall.common.permission;

/**
 * Both methods may run synchronously inside checkPermission, or later when the forwarded system
 * result arrives.
 */
public interface ICheckPermissionView {

    /**
     * callback on permission obtained
     *
     * @param permission should denote the permission which was requested
     */
    void onPermissionGranted(String permission);

    /**
     * callback on permission declined
     *
     * @param permission should denote the permission which was requested
     * @param deniedTip  the message displayed to the user,the pass value null will not prompt the text
     */
    void onPermissionDeniedTip(String permission, String deniedTip);


}
