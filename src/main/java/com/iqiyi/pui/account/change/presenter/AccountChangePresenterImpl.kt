/*
 * Presenter for the account-switch screen that sits between an AccountChangeView and
 * AccountChangeModel. Until attachView runs, and after detachView, the null-safe calls skip every
 * view update. Switching happens in two stages. switchAccount checks the network, shows loading
 * and exchanges optKey for a token. doSwitchAccount then logs in with that token and hides
 * loading. Async callbacks reach the view through a WeakReference taken when each request starts,
 * so a pending request does not keep the screen alive.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.passportsdk.PassportApi
import com.iqiyi.passportsdk.callback.AccountCallback
import com.iqiyi.passportsdk.account.TokenCallback
import com.iqiyi.passportsdk.http.RequestCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.psdk.base.AppContext
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.job.JobUtils
import com.iqiyi.psdk.base.prefs.PingbackSender
import com.iqiyi.psdk.base.prefs.PsdkSwitchLoginHelper
import com.iqiyi.psdk.base.prefs.StringUtils2
import org.velreren.android.video.ui.account.R
import java.lang.ref.WeakReference

public class AccountChangePresenterImpl : AccountChangePresenter {

    private val model = AccountChangeModel()
    private var view : AccountChangeView? = null
    fun detachView(){
        view = null
    }

    fun attachView(
        psdkChangeAccountActivity: AccountChangeView
    ) {
        view = psdkChangeAccountActivity

    }


    fun getAccountList(): MutableList<LoginInfoBean> {
        return model.getAccountList()
    }



    /**
     * Quits the old user, then reloads the stored records and shows them. Failure is routed
     * through onSuccess(null), so the list refreshes on either outcome.
     */
    fun updateUserInfo(oldUserInfo: UserInfo){
        model.updateUserInfo(oldUserInfo, object: RequestCallback<String>{
            override fun onSuccess(data: String?) {
                val list = PsdkSwitchLoginHelper.loadRecords()
                view?.showAccountList(list)

            }

            override fun onFailed(error: Any?) {
                onSuccess(null)

            }
        })
    }

    override fun finish() {
        view?.finish()
    }

    override fun setSwitchEnabled(enable: Boolean) {
        view?.setSwitchEnabled(enable)
    }

    override fun updateStatus(resId: Int, statusId: Int) {
        view?.updateStatus(resId, statusId)
    }




    override fun saveAccountList(dataList: List<LoginInfoBean>) {
        model.saveAccountList(dataList)
    }


    override fun switchAccount(optKey: String) {
        PingbackSender.sendPingback("switchclick",
            "switchclick",
            "switchlg")
        // With no active network, only the error message is shown and loading never starts, so no
        // hideLoading is needed.
        if (StringUtils2.getActiveNetworkInfo(AppContext.getContext()) == null) {
            view?.showMessage(R.string.psdk_net_err)
            return
        }
        view?.showLoading()
        // Captured after showLoading. It keeps pointing at the view that was current here even if
        // detachView later clears the field.
        val viewRef = WeakReference(view)
        PassportApi.loginBySwitchToken2(optKey, object : TokenCallback<String> {

            override fun onSuccess(opt: String) {
                // Snapshot of the current user, taken before the token login replaces it.
                val firstAccount: UserInfo = AppContext.getUserInfoCopy()
                doSwitchAccount(opt, firstAccount)
                // doSwitchAccount handles an empty opt by hiding loading, so the success message
                // appears only when a token came back.
                if (!StringUtils2.isEmpty(opt)) viewRef.get()?.showMessage(R.string.psdk_change_account_success)
            }

            override fun onError(errorCode: String?, errorMsg: String?) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.finish()
            }

            override fun onException(e: Throwable?) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showMessage(R.string.psdk_net_err)
            }
        })
    }


    // lastUserInfo is taken before the switch and is not used here.
    private fun doSwitchAccount(opt: String, lastUserInfo: UserInfo) {
        if (StringUtils2.isEmpty(opt)) {
            view?.hideLoading()
            return
        }
        // Set before loginByAuthToken starts, so it is already true when that login and its
        // callbacks run.
        PsdkSwitchLoginHelper.isSwitchOn = true
        val viewRef = WeakReference(view)
        AppContext.loginByAuthToken(opt, false, object : AccountCallback {
            override fun onSuccess() {
                PingbackSender.sendPingback("switchlgsc")
                viewRef.get()?.hideLoading()

            }

            override fun onFailed(code: String, message: String) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.finish()
            }

            override fun onNetworkError() {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showMessage(R.string.psdk_net_err)
            }
        })
    }

    override fun switchAccountInBackground(optKey: String) {
        // Hands deletion of the switch token for optKey to JobUtils.execute; no result reaches the
        // view.
        JobUtils.execute(
            Runnable { PassportApi.deleteSwitchToken2(optKey) }
        )
    }



}
