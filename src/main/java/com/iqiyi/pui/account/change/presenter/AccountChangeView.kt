package com.iqiyi.pui.account.change.presenter

import com.iqiyi.pui.account.change.view.LoadingView
import com.iqiyi.psdk.base.bean.LoginInfoBean

/**
 * Presenter-to-view callbacks; showAccountList receives the stored list, empty when none is stored.
 */
interface AccountChangeView : LoadingView {
    fun showMessage(resId: Int)
    fun setSwitchEnabled(enabled: Boolean)
    fun updateStatus(first: Int, second: Int)
    fun showAccountList(dataList: List<LoginInfoBean>)
    fun finish()
}
