/*
 * Hosts a Flutter screen in a fragment and connects it to the native app over two channels. Once
 * the activity is created, a method channel routes Dart calls by name to native actions: toasts,
 * dialogs, reporting, login, fans auth and closing the host. An event channel, once Dart listens,
 * stores its sink and subscribes the fragment to app-wide notifications. Those notifications are
 * reshaped into named event maps and pushed to Dart. The companion builds the starting arguments:
 * session, config and star data, serialized to JSON and passed as the initial route.
 */
package com.iqiyi.mall.fanfan.ui.flutter

import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.iqiyi.mall.common.base.FFBaseApplication
import com.iqiyi.mall.common.config.AppConfig
import com.iqiyi.mall.common.config.UserInfoGetter
import com.iqiyi.mall.common.dialog.FFSimpleDialog
import com.iqiyi.mall.common.dialog.SheetDialog
import com.iqiyi.mall.common.util.ActivityRouter
import com.iqiyi.mall.common.util.AppUtils
import com.iqiyi.mall.common.util.DeviceUtil
import com.iqiyi.mall.common.util.FingerPrintUtil
import com.iqiyi.mall.common.util.LogUtils
import com.iqiyi.mall.common.util.NumberUtils
import com.iqiyi.mall.common.util.ToastUtils
import com.iqiyi.mall.common.util.notify.NotificationUtil
import com.iqiyi.mall.fanfan.R
import com.iqiyi.mall.fanfan.beans.StarInfo
import com.iqiyi.mall.fanfan.beans.UserInfo
import com.iqiyi.mall.fanfan.util.BundleJsonConverter
import com.iqiyi.mall.fanfan.util.Navigator
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty

import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Registered under a router path. Implementing NotificationCenterDelegate lets the fragment itself
 * be the observer whose didReceivedNotification receives the subscribed ids.
 */
@Route(path = "/app/ACTIVITY_FLUTTER")
class FanFanFlutterFragment : FlutterFragment(), NotificationUtil.NotificationCenterDelegate {

    /**
     * Each value must equal exactly the string Dart sends as call.method, because the handler in
     * onActivityCreated matches on value rather than on the enum name.
     */
    enum class MethodCallEnum(val value: String) {
        DISMISS("dismiss"),
        POP("pop"),
        TOAST("toast"),
        REPORT("report"),
        SHEET("sheet"),
        ALERT("alert"),
        LOGIN("login"),
        JOIN_FANS_ClUB("joinFansClub"),
        CHECK_NET_CONNECT("checkConnectivity")
    }

    /**
     * Set in onListen and cleared in onDestroy. While it is null, sendEvent and
     * didReceivedNotification send nothing.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Network type last seen or reported, so that only changes are forwarded. It is seeded when
     * Dart starts listening.
     */
    private var lastNetworkType: String? = null


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Dispatches by method name. Only sheet, alert and checkConnectivity reply through result;
        // sheet and alert reply later, when the user taps a button.
        MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger, "com.iqiyi.fanfan.baseMethodChannel").setMethodCallHandler { call, result ->
            LogUtils.i(logTag, "receive a flutter method:" + call.method)
            when (call.method) {
                MethodCallEnum.DISMISS.value -> {
                    dismiss()
                }
                MethodCallEnum.POP.value -> {
                    popActivity()
                }
                MethodCallEnum.TOAST.value -> {
                    showToast(call)
                }
                MethodCallEnum.REPORT.value -> {
                    report(call)
                }
                MethodCallEnum.SHEET.value -> {
                    showSheet(call, result)
                }
                MethodCallEnum.ALERT.value -> {
                    showAlert(call, result)
                }
                MethodCallEnum.LOGIN.value -> {
                    login()
                }
                MethodCallEnum.JOIN_FANS_ClUB.value -> {
                    launchFansAuth()
                }
                MethodCallEnum.CHECK_NET_CONNECT.value -> {
                    replyNetworkType(result)
                }
            }
        }
        // The observers are added only after Dart listens, so didReceivedNotification fires only
        // between onListen and onCancel or onDestroy.
        EventChannel(flutterEngine?.dartExecutor?.binaryMessenger, "com.iqiyi.fanfan.baseEventChannel").setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(o: Any?, eventSink: EventChannel.EventSink) {
                setEventSink(eventSink)
                // Baseline for change detection: a network notification that arrives while the
                // type is still unchanged sends nothing.
                lastNetworkType = DeviceUtil.getSimpleNetWorkType()
                NotificationUtil.getInstance().addObserver(this@FanFanFlutterFragment, R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS)
                NotificationUtil.getInstance().addObserver(this@FanFanFlutterFragment,R.id.EVENT_STAR_CHANGED)
                NotificationUtil.getInstance().addObserver(this@FanFanFlutterFragment,R.id.EVENT_ID_LOGIN_NOTIFY)
                NotificationUtil.getInstance().addObserver(this@FanFanFlutterFragment,R.id.EVENT_ID_LOGOUT_NOTIFY)
                NotificationUtil.getInstance().addObserver(this@FanFanFlutterFragment,R.id.EVENT_STAR_INFO_CHANGED)
            }

            // Stops the notifications but keeps the stored sink; didReceivedNotification is no
            // longer called for these ids.
            override fun onCancel(o: Any?) {
                NotificationUtil.getInstance().removeObserver(this@FanFanFlutterFragment, R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS)
                NotificationUtil.getInstance().removeObserver(this@FanFanFlutterFragment,R.id.EVENT_STAR_CHANGED)
                NotificationUtil.getInstance().removeObserver(this@FanFanFlutterFragment,R.id.EVENT_ID_LOGIN_NOTIFY)
                NotificationUtil.getInstance().removeObserver(this@FanFanFlutterFragment,R.id.EVENT_ID_LOGOUT_NOTIFY)
                NotificationUtil.getInstance().removeObserver(this@FanFanFlutterFragment,R.id.EVENT_STAR_INFO_CHANGED)
            }
        })
    }

    fun setEventSink(eventSink: EventChannel.EventSink) {
        this.eventSink = eventSink
    }

    /**
     * Repeats the onCancel unsubscriptions for the case where onCancel did not run. It also drops
     * the sink, so no event is sent after destruction.
     */
    override fun onDestroy() {
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS)
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_STAR_CHANGED)
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY)
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY)
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_STAR_INFO_CHANGED)
        eventSink = null
        super.onDestroy()
    }

    fun setLastNetworkType(type: String?) {
        this.lastNetworkType = type
    }

    /**
     * Wraps every event as eventName plus an optional eventParams, which is omitted when params is
     * null. Example: sendEvent("starIdUpdated", {starId: "7"}) emits {eventName: "starIdUpdated",
     * eventParams: {starId: "7"}}.
     */
    private fun sendEvent(eventName: String, params: HashMap<String, Any>?) {
        eventSink?.let {
            val map = HashMap<String, Any>()
            map["eventName"] = eventName

            params?.let {
                map["eventParams"] = params
            }
            it.success(map)
        }
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        // Returns before doing anything when Dart is not listening. Notifications that arrive then
        // are dropped, and lastNetworkType is not updated.
        eventSink?:return
        when (id) {
        
            R.id.EVENT_ID_NOTIFY_FLUTTER_NETWORK_STATUS -> {
                val curNetworkType = DeviceUtil.getSimpleNetWorkType()
                // Repeated notifications at the same type are filtered out. The new type is stored
                // only after the event has been sent.
                if (curNetworkType != lastNetworkType) {
                    val map = HashMap<String, Any>()
                    map["netWorkStatus"] = curNetworkType
                    sendEvent("netWorkStatusChanged", map)
                    setLastNetworkType(curNetworkType)
                }
            }

            R.id.EVENT_STAR_CHANGED -> {
                val map = HashMap<String, Any>()
                // The poster must pass the star id as the first vararg; toString turns it into a
                // string for Dart.
                map["starId"] = args[0].toString()
                sendEvent("starIdUpdated", map)
            }

            R.id.EVENT_ID_LOGIN_NOTIFY -> {
                val map = HashMap<String, Any>()
                val userAuthCookie = UserInfoGetter.getInstance().getUserAuthCookie()
                map["authCookie"] = userAuthCookie
                sendEvent("authCookieUpdated", map)
            }

            // Uses the same event name as login, so Dart handles login and logout through one
            // listener.
            R.id.EVENT_ID_LOGOUT_NOTIFY -> {
                val map = HashMap<String, Any>()
                map["authCookie"] = ""
                sendEvent("authCookieUpdated", map)
            }
            R.id.EVENT_STAR_INFO_CHANGED -> {
                // The poster must pass StarInfo and then UserInfo; wrong types or fewer arguments
                // throw here. The keys mirror the starInfo bundle in buildParams, including the
                // constant hasGoodsPage false, so Dart reads both in the same way.
                val starInfo = args[0] as StarInfo
                val userInfo = args[1] as UserInfo

                val map = HashMap<String, Any>()
                map["role"] = userInfo.role
                map["login"] = userInfo.login
                map["starId"] = starInfo.starId
                map["fansNum"] = starInfo.fansNum
                map["buttonStatus"] = starInfo.buttonStatus
                map["name"] = starInfo.name
                map["nickname"] = starInfo.nickname
                map["avatar"] = starInfo.avatar
                map["fansGroupName"] = starInfo.fansGroupName
                map["hasGoodsPage"] = false
                sendEvent("starInfoUpdated", map)
            }
        }
    }

    fun replyNetworkType(result: MethodChannel.Result) {
        result.success(DeviceUtil.getSimpleNetWorkType())
    }

    fun login() {
        Navigator.openLogin(activity)
    }

    /**
     * Opens fans auth for the star id that UserInfoGetter currently holds, not for one sent by
     * Dart.
     */
    fun launchFansAuth() {
        ActivityRouter.launchActivity(
            activity,
            "/app/ACTIVITY_FANS_AUTH",
            UserInfoGetter.getInstance().starId
        )
    }

    fun report(call: MethodCall) {
        // Arguments must be a string-keyed map. relatedId is read under that key, and param is
        // only logged, not passed on.
        val argumentMap = call.arguments as HashMap<String, Any>
        val type = argumentMap["type"] as String?
        val relateId = argumentMap["relatedId"] as String?
        val param = argumentMap["param"] as String?

        LogUtils.i(logTag, "report type=$type, relateId=$relateId, param=$param")
        FFTipOffActivty.launch(activity, type, relateId)
    }

    fun showToast(call: MethodCall) {
        val argumentMap = call.arguments as HashMap<String, Any>
        // seconds arrives as a string. A value above 2 selects duration 1 (long), anything else
        // selects 0 (short). Example: "3" gives a long toast; "2" or a missing value gives a short
        // one.
        val seconds = argumentMap["seconds"] as String?
        val message = argumentMap["message"] as String?
        val showLong = !TextUtils.isEmpty(seconds) && NumberUtils.parseInt(seconds) > 2

        ToastUtils.showText(activity, message, if (showLong) 1 else 0)
    }

    /**
     * @param result 点击按钮的索引index
     */
     fun showAlert(call: MethodCall, result: MethodChannel.Result) {
        // buttons must be present and be a list of strings. Its order decides the indices that are
        // replied to Dart.
        val argumentMap = call.arguments as HashMap<String, Any>
        val title = argumentMap["title"] as String?
        val buttons = argumentMap["buttons"] as List<String>
        val dialog = FFSimpleDialog(activity)
        dialog.setContent(title)

        // One button goes on the right; two fill the left and then the right. Any other count sets
        // no button here.
        when(buttons.size) {
            1 -> dialog.setRightButton(buttons[0])
            2 -> {
                dialog.setLeftButton(buttons[0])
                dialog.setRightButton(buttons[1])
            }
        }
        dialog.setOnDialogClickListener(object : FFSimpleDialog.OnDialogClickListener {
            override fun OnLeftClick() {
                result.success(0)
            }

            override fun OnRightClick() {
                // The right button's index depends on the count: alone it is index 0, and paired
                // it is 1. Example: for ["Cancel", "OK"], tapping OK replies 1.
                when(buttons.size) {
                    1 -> result.success(0)
                    2 -> result.success(1)
                }
            }
        })
        dialog.show()
    }

    /**
     * 弹出SheetDialog
     *
     * @param call
     * @param result 点击按钮的索引index
     */
    fun showSheet(call: MethodCall, result: MethodChannel.Result) {
        val argumentMap = call.arguments as HashMap<String, Any>
        val title = argumentMap["title"] as String?
        val buttons = argumentMap["buttons"] as List<String>

        // Each tap replies with the tapped item's position in buttons, then dismisses the dialog.
        val dialog = SheetDialog.Builder(activity).setTitle(title).setButtons(buttons)
            .addOnItemClickListener(object : SheetDialog.OnItemClickListener {
                override fun onClick(dialog: SheetDialog?, position: Int) {
                    result.success(position)
                    dialog!!.dismiss()
                }
            }).build()

        dialog.show()
    }

    fun dismiss() {
        // Closes the host only when it is the half-screen activity; otherwise this does nothing.
        if (activity is FanFanHalfScreenFlutterActivity) {
            activity?.finish()
        }
    }

    fun popActivity() {
        // FanFanHalfScreenFlutterActivity extends FanFanFlutterActivity, so pop also closes
        // half-screen hosts, while dismiss closes only those.
        if (activity is FanFanFlutterActivity) {
            activity?.finish()
        }
    }

    companion object {
        private val logTag = FanFanFlutterFragment::class.java.simpleName

        fun getTag() = logTag

         /**
          * Adds params into the caller's own bundle, which is modified. It then serializes the
          * whole bundle to JSON and stores it under initial_route, the key FlutterFragment reads
          * as its initial route. Dart therefore gets the route arguments and the session snapshot
          * in one string.
          */
         fun newInstance(arguments: Bundle): FanFanFlutterFragment {
            val params = buildParams()
            arguments.putBundle("params", params)

            val initRoute = BundleJsonConverter.toJson(arguments).toString()

            val args = Bundle()
            args.putString("initial_route", initRoute)
            val fragment = FanFanFlutterFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * 构造二级目录下的params
         *
         * @return
         */
         fun buildParams() : Bundle {
            // A snapshot taken at creation time. Later changes reach Dart only through the events
            // sent from didReceivedNotification.
            val params = Bundle()
            params.putString("authCookie", UserInfoGetter.getInstance().userAuthCookie)
            params.putString("userId", UserInfoGetter.getInstance().userId)
            params.putString("flutterNetProxy", AppConfig.getInstance().flutterProxy)
            params.putString("device_id", DeviceUtil.getDeviceID())
            params.putString("version", AppUtils.getVersionName(FFBaseApplication.getInstance()))
            params.putString("dfp", FingerPrintUtil.getfp())

            val cloudControlBundle = Bundle()
            // Remote config flags, exposed to Dart under names that differ from the AppConfig
            // getters.
            cloudControlBundle.putBoolean("canAddContent", AppConfig.getInstance().isInputBoxEnable())
            cloudControlBundle.putBoolean("canUploadImageBeforeAudit", AppConfig.getInstance().isAuditStrategyEnable())
            cloudControlBundle.putBoolean("canEditUserInfo", AppConfig.getInstance().isPassportInputBoxEnable())
            params.putBundle("cloudControl", cloudControlBundle)

            val starInfoBundle = Bundle()
            val userInfoGetter = UserInfoGetter.getInstance()
            starInfoBundle.putString("role", userInfoGetter.role)
            // login is the string "1" or "0", not a boolean, matching the login field sent in
            // starInfoUpdated.
            starInfoBundle.putString("login", if (UserInfoGetter.getInstance().hasLogin()) "1" else "0")
            starInfoBundle.putString("starId", userInfoGetter.starId)
            starInfoBundle.putString("fansNum", userInfoGetter.fansNum)
            starInfoBundle.putString("buttonStatus", userInfoGetter.buttonStatus)
            starInfoBundle.putString("name", userInfoGetter.starName)
            starInfoBundle.putString("nickname", userInfoGetter.nickName)
            starInfoBundle.putString("avatar", userInfoGetter.starIcon)
            starInfoBundle.putString("fansGroupName", userInfoGetter.fansGroupName)
            starInfoBundle.putBoolean("hasGoodsPage", false)
            params.putBundle("starInfo", starInfoBundle)
            return params
        }
    }

}
