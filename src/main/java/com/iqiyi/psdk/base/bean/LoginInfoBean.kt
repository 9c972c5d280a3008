/*
 * Holds one saved account entry for the switch-login list. Equality still comes from the data
 * class and compares every constructor field, including the two var flags. hashCode uses only
 * userId, and toString lists every field under the label PsdkLoginInfoBean.
 */
package com.iqiyi.psdk.base.bean

import android.os.Build
import java.util.Objects

data class LoginInfoBean(
    val userIconUrl: String = "",
    val userNickname: String = "",
    val userPhoneNum: String = "",
    val userVipLevel: String = "",
    val userId: String = "",
    val userToken: String = "",
    val addTime: Long = 0L,
    val expireTime: Long = 0L,
    var isUnderDelete: Boolean = false,
    var isChecked: Boolean = false
) {
    override fun hashCode(): Int {
        // Objects.hashCode is only called from API 19 on. userId is a non-null String, so both
        // branches give the same value.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) Objects.hashCode(userId) else userId.hashCode()
    }

    override fun toString(): String {
        return "PsdkLoginInfoBean(userIconUrl=" + userIconUrl + ", userNickname=" + userNickname +
                ", userPhoneNum=" + userPhoneNum + ", userVipLevel=" + userVipLevel + ", userId=" + userId +
                ", userToken=" + userToken + ", addTime=" + addTime + ", expireTime=" + expireTime +
                ", isUnderDelete=" + isUnderDelete + ", isChecked=" + isChecked + ")"
    }
}
