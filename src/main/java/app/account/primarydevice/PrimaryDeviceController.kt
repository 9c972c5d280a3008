/*
 * Maps two login error codes to follow-up actions on the hosting activity: "P00950" dispatches
 * action 6105 at once, while "P00951" logs a pingback and shows a dialog whose confirm button runs
 * the caller's callback or, without one, dispatches action 6104. Every path first checks that the
 * activity is alive, so nothing runs on a dead screen.
 */
package app.account.primarydevice

import android.view.View
import passport.ui.dialog.PassportDialogs
import com.iqiyi.psdk.base.session.SessionCallback
import com.iqiyi.psdk.base.prefs.PingbackSender
import com.iqiyi.psdk.base.prefs.StringUtils2
import com.iqiyi.psdk.baseui.R
import org.velreren.android.video.ui.account.base.PBActivity

class PrimaryDeviceController(private val activity: PBActivity) {
    /**
     * With no callback, confirming the dialog always falls through to the 6104 dispatch.
     */
    fun handleCode(error_code: String?, error_msg: String?): Boolean {
        return handleCode(error_code, error_msg, null)
    }

    /**
     * Returns true only for the two known codes on a live activity, and false otherwise so the
     * caller can handle the error itself.
     */
    fun handleCode(error_code: String?, error_msg: String?, sessionCallback: SessionCallback?): Boolean {
        if (!StringUtils2.isActivityAlive(activity)) {
            return false
        }
        if ("P00950" == error_code) {
            sendPrimaryDeviceRequest()
            return true
        } else if ("P00951" == error_code) {
            PingbackSender.send("viplgctrl_fbd")
            PassportDialogs.showBaseAlertDialog(activity, "", error_msg, activity.getString(R.string.psdk_btn_cancel), NO_OP_CLICK_LISTENER, activity.getString(R.string.psdk_account_primarydevice_chg_account), { v ->
                sessionCallback?.let {
                    sessionCallback.onDone()
                } ?: run {
                    sendDeviceVerifyRequest()
                }
            }, "")
            return true
        }
        return false
    }

    private fun sendPrimaryDeviceRequest() {
        if (!StringUtils2.isActivityAlive(activity)) {
            return
        }
        activity.dispatchAction(6105, true, false, null)
    }

    private fun sendDeviceVerifyRequest() {
        if (!StringUtils2.isActivityAlive(activity)) {
            return
        }
        activity.dispatchAction(6104, true, false, null)
    }

    companion object {
        /**
         * Shared by every dialog as the cancel action, so cancel only closes the prompt.
         */
        private val NO_OP_CLICK_LISTENER = View.OnClickListener { }
    }
}
