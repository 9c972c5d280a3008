/*
 * Hosts one React Native page in a fragment. The page is chosen by the "key_pageName" intent
 * extra, with "key_params" as its bundle. invoke3 reads an "action" string and an optional
 * "params" string from each call made by the page, then dispatches it: opening native targets,
 * finishing the activity, hiding the keyboard, logging in, posting notifications to other screens,
 * starting payment, or running silent verification. Answers go back to the page as events through
 * sendEventToRn. Payment spans two calls that share orderPartner. The orderPay action stores
 * orderPartner and starts PayModule. The later onActivityResult passes the outcome to
 * handlePayResult, which reads orderPartner to choose where the result is shown.
 */
package com.iqiyi.iqmall.reactnative;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.iqiyi.iqmall.R;
import com.iqiyi.iqmall.beans.OrderPartner;
import com.iqiyi.iqmall.utils.MallNavigator;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.qyverification.QYVerificatonSDK;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FingerPrintUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.SystemUIUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.velreren.qyreact.bridge2.NativeMethodHandler;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;
import app.media.data.model.bean.entity.MediaInfo;

/**
 * RN容器activity
 * 通过跳转到此Activity，具体的页面由pageName区分
 * 需要跳转原生页面时，通过将action/参数封装在target里由RN页面传给原生，原生解析后跳转原生
 */
@Route(path = "/iqmall/IQMALL_REACT_NATIVE_ACTIVITY")
public class MallReactNativeActivity extends FFBaseActivity implements NativeMethodHandler {
    /**
     * RN page name taken from the "key_pageName" extra and passed to MallReactFragment.
     */
    private String pageName;
    private String logTag = "MallReactNativeActivity";
    /**
     * Set just before finish(): true only for backToNativeWithoutAnimation, and false for
     * backToNative.
     */
    protected boolean finishWithoutAnimation;
    /**
     * Parsed params of the last orderPay call. It stays null until then, and handlePayResult does
     * nothing while it is null.
     */
    private OrderPartner orderPartner;
    /**
     * Null when MallReactFragment.newInstance returns null; in that case the error view is shown
     * and events for RN are dropped.
     */
    private MallReactFragment reactFragment;
    private android.os.Bundle pageParams;

    @Override
    public void initParams() {
    }

    @Override
    public void findViewByIds(View view) {
    }

    @Override
    public void addListener() {
    }

    /**
     * After its first inflate the ViewStub is replaced in the hierarchy, so a repeated call finds
     * no stub and returns early. The back icon in the error layout behaves like the back key.
     */
    protected void showErrorView() {
        ViewStub vs = findViewById(R.id.vs_error_ui);
        if (vs == null) {
            return;
        }
        vs.inflate();
        View errorView = findViewById(R.id.iv_back);
        if (errorView == null) {
            return;
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        SystemUIUtils.marginTopErrorIcon(findViewById(R.id.iv_load_error));
    }

    //实现RN调用Native的方法
    @Override
    public void invoke3(String uniqueId, ReadableMap readableMap, Promise promise) {
        // Returns without acting when the activity is finishing, the map is null, uniqueId is
        // empty or action is empty. Any exception, such as bad params JSON, is caught and printed,
        // so a malformed call from JS cannot crash the activity.
        LogUtils.i("fanfan", "uniqueID=" + uniqueId + "\nreadableMap=" + readableMap);
        if (isFinishing()) {
            return;
        }
        if (readableMap != null && !TextUtils.isEmpty(uniqueId)) {
            try {
                final String action = readableMap.getString("action");
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                LogUtils.i("fanfan", "action=" + action);
                switch (action) {
                    case "dispatchTarget":
                        //解析target并跳转
                        final String targetParam = readableMap.getString("params");
                        // params holds Target JSON; Gson builds the Target and TargetParser
                        // decides which native page to open.
                        Target target = new Gson().fromJson(targetParam, Target.class);
                        TargetParser.getInstance().parseTarget(this, target);
                        break;
                    case "setInnerPathB":
                            String targetV = readableMap.getString("params");
                            AppConfig.getInstance().setInnerPathB(targetV);
                        break;
                    case "backToNativeWithoutAnimation":
                    case "backToNative":
                        // Both back actions share this body; the action string picks the animation
                        // flag, and the flag is set and finish() is called on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWithoutAnimation = "backToNativeWithoutAnimation".equals(action);
                                finish();
                            }
                        });
                        break;
                    case "closeKeyboard":
                        //关闭键盘
                        View focusView = getCurrentFocus();
                        // The keyboard is hidden only when the focused view is an EditText;
                        // otherwise nothing happens.
                        if (focusView instanceof EditText) {
                            KeyboardUtil.hideKeyboard((EditText) focusView);
                        }
                        break;
                    case "login":
                        UserInfoGetter userinfo = UserInfoGetter.getInstance();
                        // Opens login only when the user is not logged in already.
                        if (!userinfo.hasLogin()) {
                            MallNavigator.login(this);
                        }
                        break;
                    case "changeHotSearchWord":
                        NotificationUtil.getInstance().postNotificationName(R.id.CHANGE_HOT_SEARCH_WORD);
                        break;
                    case "disableBackPress":
                        String disableBackPress = readableMap.getString("params");
                        if ("1".equals(disableBackPress)) {
                        }
                        break;
                    case "share":
                        String shareJson = readableMap.getString("params");
                        break;
                    case "componentDidUpdate":
                        //当UI渲染完成时
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationUtil.getInstance().postNotificationName(R.id.RN_DISMISS_DIALOG);
                            }
                        });
                        break;
                    case "finishPage":
                        finish();
                        break;
                    case "orderPay":
                        String payP = readableMap.getString("params");
                        // Empty params are skipped. Otherwise the order is kept for
                        // handlePayResult, and its partner_order_no and partner fields are placed
                        // in the MediaInfo passed to PayModule.pay.
                        if (!StringUtils.isEmpty(payP)) {
                            orderPartner = new Gson().fromJson(payP, OrderPartner.class);
                            MediaInfo info = new MediaInfo.MediaInfoBuilder()
                                    .withDuration(orderPartner.partner_order_no)//RN支付下单返回的支付单号
                                    .withPublishTime(orderPartner.partner)
                                    .withSubtitle("common")
                                    .withTag("android-fanfan")
                                    .withCount(1000)
                                    .withSource("com.iqiyi.mall.fanfan")
                                    .withLevel("")
                                    .withRank("")
                                    .withNote("")
                                    .build();
                            PayModule.pay(this, info);
                        }
                        break;
                    case "couponViewbackToOrderConfirmation":
                        //优惠券页面返回订单确认页
                        String backParamS = readableMap.getString("params");
                        // For this case and the two that follow, the payload is posted to
                        // listeners on the UI thread only when it is non-empty, and the page then
                        // finishes either way.
                        if (!TextUtils.isEmpty(backParamS)) {
                            NotificationUtil.getInstance().postNotificationNameOnUIThread(R.id.RN_UPDATE_COUPON, backParamS);
                        }
                        finish();
                        break;
                    case "addressBackToOrderConfirmation":
                        //订单确认页地址选择页面返回
                        String addressParam = readableMap.getString("params");
                        if (!TextUtils.isEmpty(addressParam)) {
                            NotificationUtil.getInstance().postNotificationNameOnUIThread(R.id.RN_UPDATE_ADDRESS, addressParam);
                        }
                        finish();
                        break;
                    case "invoiceInfoBackToConfirmation"://发票信息页面返回订单确认页
                        String invoiceParam = readableMap.getString("params");
                        if (!TextUtils.isEmpty(invoiceParam)) {
                            NotificationUtil.getInstance().postNotificationNameOnUIThread(R.id.RN_UPDATE_INVOICE, invoiceParam);
                        }
                        finish();
                        break;
                    case "NoFeelingVerifyRequest":
                        verifyNoFeeling(readableMap,promise);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK reaches handlePayResult; any other result is left
        // to the base class.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            handlePayResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the page name and params, hides the title bar, and on KitKat and later makes the
        // status bar translucent when SystemUIUtils asks for it. It then mounts the RN fragment
        // into the container. The verification SDK is initialised with the user id and device
        // fingerprint on every creation.
        super.onCreate(savedInstanceState);
        int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        pageName = getIntent().getStringExtra("key_pageName");
        pageParams = getIntent().getBundleExtra("key_params");
        showTitleBar(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemUIUtils.isTranslucentSystemBar) {
                getWindow().addFlags(flag);
            }
        }
        setContentView(R.layout.iqmall_activity_rn_container);
        Log.i(logTag, "current rn page name is " + pageName);
        reactFragment = MallReactFragment.newInstance(this, pageName, pageParams);
        if (reactFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.iqmall_fl_container, reactFragment);
            fragmentTransaction.commit();
        } else {
            showErrorView();
        }

        QYVerificatonSDK.initData(this,UserInfoGetter.getInstance().getUID(), FingerPrintUtil.getfp());
    }

    /**
     * Reads verifyToken from the params JSON. For example, {"verifyToken":"abc"} gives "abc",
     * which starts a slide-code verification. An empty token sends a failure event at once. A
     * params string without verifyToken throws, and the catch in invoke3 swallows it, so no event
     * is sent.
     */
    private void verifyNoFeeling(ReadableMap readableMap, Promise promise) {
        String json = "",token = "";
        if(readableMap!=null){
            json =   readableMap.getString("params");
            LogUtils.DebugTick("param="+json);
            token  = JsonParser.parseString(json).getAsJsonObject().get("verifyToken").getAsString();
        }
        if(StringUtils.isEmpty(token)){
            Bundle bundle = new Bundle();
            bundle.putBoolean("success",false);
            bundle.putString("verifyToken","");
            sendEventToRn("noFeelingVerifyResponse",bundle);
            return;
        }

        LogUtils.DebugTick("token="+token);
        // Effectively-final copy so the anonymous callback can capture the token.
        String finalToken = token;
        QYVerificatonSDK.verification(new VerifiyConfig.Bulider()
                .setDfp(FingerPrintUtil.getfp())
                .setToken(token)
                .setScene("其他")
                .setCaptchaType("slidecode")
                .setDarkMode(false)
                .createVerifiyConfig(), new VerifyCallBack() {
            @Override
            public void onCaptcha(String code) {

            }

            @Override
            public void onFail(String code, String msg) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("success",false);
                bundle.putString("verifyToken","");
                sendEventToRn("noFeelingVerifyResponse",bundle);
            }

            @Override
            public void onSuccess(String authToken) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("success",true);
                // The success event returns the request's verifyToken, not the authToken from the
                // SDK.
                bundle.putString("verifyToken", finalToken);
                sendEventToRn("noFeelingVerifyResponse",bundle);
            }
        });
    }

    /**
     * Events are dropped when no fragment was created.
     */
    public void sendEventToRn(String action,Bundle bundle){
        if(reactFragment!=null){
            reactFragment.sendEventToRN(action,bundle);
        }
    }

    /*
     * 处理付款结果
     * */
    private void handlePayResult(int requestCode, int resultCode, Intent data) {
        // Maps PAY_RESULT_STATE to a message: 610001 gives "1", 630003 gives "2", and any other
        // value, including a missing extra (0), gives "3".
        int payResult = data.getIntExtra("PAY_RESULT_STATE", 0);
        String message;
        if (payResult == 610001) {
            message = "1";
        } else if (payResult == 630003) {
            message = "2";
        } else {
            message = "3";
        }
        // Routes by pageId only when an order with pids exists. An empty pageId opens an H5 result
        // page with payResult and pids in the query, "18" sends an orderPay event to RN, and any
        // other value opens the native pay result page.
        if (orderPartner != null && !TextUtils.isEmpty(orderPartner.pids)) {
            if (TextUtils.isEmpty(orderPartner.pageId)) {
                //跳转H5支付结果页面
                String url = "https://mall.example/m/home/pay/return.action?payResult=" + message + "&pids=" + orderPartner.pids;
                ActivityRouter.launchH5Activity(this, url);
            } else if ("18".equals(orderPartner.pageId)) {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("payResult", message);
                bundle.putString("pids", orderPartner.pids);
                //发通知给RN支付页面
                sendEventToRn("orderPay",bundle);
            } else {
                if ("26".equals(orderPartner.pageId)) {
                    //延迟关闭当前页面
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MallReactNativeActivity.this.finish();
                        }
                    }, 1000);
                }
                ActivityRouter.startPayResultPage(this, orderPartner.pids, message);
            }
        }
    }
}
