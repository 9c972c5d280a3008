/*
 * Actions the account-switch screen asks of its presenter: status and switch updates, saving the
 * list, closing, and switching accounts.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.psdk.base.bean.LoginInfoBean

interface AccountChangePresenter {
    fun updateStatus(first: Int, second: Int)
    fun saveAccountList(dataList: List<LoginInfoBean>)
    fun setSwitchEnabled(enabled: Boolean)
    fun finish()
    fun switchAccountInBackground(optKey: String)
    fun switchAccount(optKey: String)
}
