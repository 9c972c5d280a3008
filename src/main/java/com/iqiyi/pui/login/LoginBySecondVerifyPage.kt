/*
 * Second-verification login page offering uplink SMS, main-device scan, WeChat, QQ and a switch to
 * the lite login flow. onViewCreated stores the content view, then initView wires the click
 * listeners. It also hides the WeChat and QQ icons when OWV reports them unavailable, so onClick
 * only sees views registered there. SMS and scan clicks send a pingback and dispatch an action
 * whose bundle carries the page source and the phone from SecondVerifyHolder.bean. The WeChat and
 * QQ clicks set OWV's verification flag before starting login. onDestroy releases OWV and clears
 * the shared bean.
 */
package com.iqiyi.pui.login

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.pui.base.AbstractPageFragment
import com.iqiyi.psdk.base.prefs.PingbackSender
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import psdk.view.OWV

class LoginBySecondVerifyPage : AbstractPageFragment(), View.OnClickListener {


    /**
     * Created on first access, which is initView's availability checks, so activity must be
     * set by then.
     */
    private val owvView by lazy {
        OWV(activity)
    }

    override fun getPageTag(): String {
        return "viplgctrl"
    }

    override fun getPageRpage(): String {
        return "LoginBySecondVerifyPage: "
    }

    private fun getPageFrom(): Int {
        return 61
    }

    override fun getLayoutId(): Int {
        return R.layout.psdk_layout_second_verify
    }

    /**
     * A null view is ignored, and ids not listed fall through with no effect.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.psdk_tv_send_up_sms -> {
                    onSendUpSmsClick()
                }
                R.id.psdk_tv_main_device_scan -> {
                    onQrScanClick()
                }
                R.id.psdk_iv_login_wechat -> {
                    onWechatLoginClick()
                }
                R.id.psdk_iv_login_qq -> {
                    onQqLoginClick()
                }
                R.id.psdk_tv_change_other_login -> {
                    goToLiteLogin()
                }
            }
        }
    }

    private fun goToLiteLogin() {
        PingbackSender.sendClickPingback("viplgctrl_lg", getPageTag())
        // Starts LiteAccountActivity with 1, then finishes the host so going back does not return
        // to this page.
        LiteAccountActivity.start(activity, 1)
        activity?.finish()
    }

    // Reads the activity's extra data as a bundle; the result is not used.
    private fun readBundleFromActivity() {
        val bundle = activity?.getExtraData() as? Bundle
    }

    private fun onQrScanClick() {
        PingbackSender.sendClickPingback("viplgctrl_qrclick", getPageTag())
        val bundle = Bundle()
        bundle.putInt("psdk_key_page_from", getPageFrom())
        bundle.putInt("page_action_vcode", 4)
        val bean = SecondVerifyHolder.bean
        // Puts null when no bean is held, so the target page receives no phone number.
        bundle.putString("phoneNumber", bean?.phone)
        // Same bundle shape as onSendUpSmsClick; only the action code, 6100 versus 6103, differs.
        activity?.dispatchAction(6100, false, false, bundle)
    }

    private fun onSendUpSmsClick() {
        PingbackSender.sendClickPingback("viplgctrl_upsmsclick", getPageTag())
        val bundle = Bundle()
        bundle.putInt("psdk_key_page_from", getPageFrom())
        bundle.putInt("page_action_vcode", 4)
        val bean = SecondVerifyHolder.bean
        bundle.putString("phoneNumber", bean?.phone)
        activity?.dispatchAction(6103, false, false, bundle)
    }

    private fun onQqLoginClick() {
        PingbackSender.sendClickPingback("viplgctrl_qqclick", getPageTag())
        // Flag set before startQqLogin so it applies to this login attempt.
        owvView.setFromConLoginVerify(true)
        owvView.startQqLogin(activity)
    }

    private fun initView(view: View) {
        view.findViewById<TextView>(R.id.psdk_tv_send_up_sms).setOnClickListener(this)
        view.findViewById<TextView>(R.id.psdk_tv_main_device_scan).setOnClickListener(this)
        val img_wechat = view.findViewById<ImageView>(R.id.psdk_iv_login_wechat)
        // A hidden icon gets no listener, so its id never reaches onClick.
        if (owvView.isWechatAvailable()) {
            img_wechat.visibility = View.VISIBLE
            img_wechat.setOnClickListener(this)
        } else {
            img_wechat.visibility = View.GONE
        }
        val img_qq = view.findViewById<ImageView>(R.id.psdk_iv_login_qq)
        if (owvView.isQqAvailable()) {
            img_qq.visibility = View.VISIBLE
            img_qq.setOnClickListener(this)
        } else {
            img_qq.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.psdk_tv_change_other_login).setOnClickListener(this)
    }

    private fun onWechatLoginClick() {
        PingbackSender.sendClickPingback("viplgctrl_wxclick", getPageTag())
        owvView.setFromConLoginVerify(true)
        owvView.startWechatLogin(activity, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        owvView.release()
        // After this, SecondVerifyHolder.bean reads null until something sets it again.
        SecondVerifyHolder.bean = null
    }
    companion object {
        val pageClass: Class<LoginBySecondVerifyPage>?
            get() = LoginBySecondVerifyPage::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order here: contentView is set first, then the bundle is read, then widgets are set up,
        // then the page pingback is sent under tag viplgctrl.
        contentView = view
        readBundleFromActivity()
        initView(view)
        PingbackSender.sendPingback(getPageTag())
    }

}
