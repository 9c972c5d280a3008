/*
 * Forwards each account-list operation to PsdkSwitchLoginHelper: loading and saving stored login
 * records, and quitting the old user with a callback. It holds no state, so the records live only
 * in the helper.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.passportsdk.http.RequestCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper

public class AccountChangeModel {
    fun getAccountList() : MutableList<LoginInfoBean>{
        return PsdkSwitchLoginHelper.loadRecords()
    }

    fun updateUserInfo(oldUserInfo: UserInfo, requestCallback: RequestCallback<String>) {
        PsdkSwitchLoginHelper.quitOldUser(oldUserInfo, requestCallback)
    }

    fun saveAccountList(dataList: List<LoginInfoBean>) {
        PsdkSwitchLoginHelper.saveRecords(dataList)
    }

}
