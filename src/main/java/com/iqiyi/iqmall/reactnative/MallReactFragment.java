/*
 * Hosts a React Native page inside a fragment: it picks a usable bundle, builds the page's launch
 * parameters, and passes app notifications and visibility changes to the script side as events.
 * newInstance resolves a bundle path, falling back to an asset bundle when the first one is not
 * enabled. It also stores the route, page name and extra params that getLaunchOptions later packs
 * into the initial Bundle. Once the view exists, the fragment registers for notification ids, some
 * of them only on two routes, and onDestroy removes the same set. Notifications and the resume,
 * pause and hidden callbacks all end in sendEventToRN, which posts each event to the main thread.
 */
package com.iqiyi.iqmall.reactnative;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.iqiyi.iqmall.R;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FingerPrintUtil;
import com.iqiyi.mall.common.util.SystemUIUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.velreren.qyreact.ReactHelper;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.bridge.fragment.ReactFragment;
import com.velreren.qyreact.utils.RnEnvChecker;

import app.deviceid.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Set;

public class MallReactFragment extends ReactFragment implements NotificationUtil.NotificationCenterDelegate {

    /**
     * Set only by newInstance. It decides which update notifications are observed, so registration
     * and removal must see the same value.
     */
    private String routeName;
    private String pageName;
    private Bundle extraParams;
    protected String objectLogicId;
    /**
     * Last visibility reported to the script side by updateLoading. It starts false, so the first
     * onResume sends viewWillAppear.
     */
    protected boolean visible = false;
    /**
     * Built lazily and cached by getDialog; onDestroy dismisses it if it is showing.
     */
    protected Dialog loadingDialog = null;

    @Override
    protected boolean shouldForbidDark() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens after the base view setup, and it reads routeName, which
        // newInstance sets before returning the fragment.
        attachReactView();
    }

    /**
     * 注册本页需要监听的通知
     */
    private void attachReactView() {
        NotificationUtil.getInstance().addObserver(this, R.id.RN_DISMISS_DIALOG);

        // Only the order confirmation and address list routes listen for coupon, address and
        // invoice updates; unregisterObservers repeats this same test so both sets match.
        if (RNConfig.OrderConfirmationPage.equals(routeName) || RNConfig.AddressList.equals(routeName)) {
            NotificationUtil.getInstance().addObserver(this, R.id.RN_UPDATE_COUPON);
            NotificationUtil.getInstance().addObserver(this, R.id.RN_UPDATE_ADDRESS);
            NotificationUtil.getInstance().addObserver(this, R.id.RN_UPDATE_INVOICE);
        }

        NotificationUtil.getInstance().addObserver(this, R.id.RN_LIVE_OCR_CALLBACK);
        NotificationUtil.getInstance().addObserver(this, R.id.GET_SYSTEM_INFO);
        NotificationUtil.getInstance().addObserver(this, R.id.ON_BACK_PRESSED);
    }

    private void unregisterObservers() {
        NotificationUtil.getInstance().removeObserver(this, R.id.RN_DISMISS_DIALOG);

        if (RNConfig.OrderConfirmationPage.equals(routeName) || RNConfig.AddressList.equals(routeName)) {
            NotificationUtil.getInstance().removeObserver(this, R.id.RN_UPDATE_COUPON);
            NotificationUtil.getInstance().removeObserver(this, R.id.RN_UPDATE_ADDRESS);
            NotificationUtil.getInstance().removeObserver(this, R.id.RN_UPDATE_INVOICE);
        }

        NotificationUtil.getInstance().removeObserver(this, R.id.RN_LIVE_OCR_CALLBACK);
        NotificationUtil.getInstance().removeObserver(this, R.id.GET_SYSTEM_INFO);
        NotificationUtil.getInstance().removeObserver(this, R.id.ON_BACK_PRESSED);
    }

    /**
     * Builds the id from the name plus the current milliseconds on the first call and caches it.
     * Every later call returns that first value even if a different name is passed. For example,
     * "cart" at 1234 ms gives "cart1234", and a null name gives "null1234".
     */
    private String getObjectLogicId(String name) {
        if (TextUtils.isEmpty(objectLogicId)) {
            objectLogicId = name + System.currentTimeMillis();
        }
        return objectLogicId;
    }

    @Override
    public String getBundlePath() {
        return "RN_imall";
    }

    /**
     * Puts page identity and device fields at the top level, then copies extraParams over them,
     * then nests a second bundle of device and user fields under "parmasFromBaseline".
     */
    @Override
    public Bundle getLaunchOptions() {
        Bundle baselineParams = new Bundle();
        baselineParams.putString("pageName", pageName);
        baselineParams.putString("ObjectLogicID", getObjectLogicId(pageName));
        baselineParams.putString("isDevelopEnv", "1");
        baselineParams.putBoolean("", Build.MANUFACTURER.contains(""));
        baselineParams.putInt("osVersionInt", Build.VERSION.SDK_INT);
        // Extras are written after the fixed keys, so an extra named pageName or ObjectLogicID
        // replaces the value set above.
        if (extraParams != null && !extraParams.isEmpty()) {
            Set<String> keys = extraParams.keySet();
            for (String key : keys) {
                Object value = extraParams.get(key);
                // Nested Bundles and ArrayLists keep their type, and a list is read back as a
                // string list. Any other value is read with getString, which returns null for
                // non-String values such as an int.
                if (value instanceof Bundle) {
                    baselineParams.putBundle(key, extraParams.getBundle(key));
                } else if (value instanceof ArrayList) {
                    baselineParams.putStringArrayList(key, extraParams.getStringArrayList(key));
                } else {
                    baselineParams.putString(key, extraParams.getString(key));
                }
            }
        }

        Bundle baselineParamsFromBaseline = new Bundle();
        baselineParamsFromBaseline.putString("", DeviceUtil.getDeviceID());
        baselineParamsFromBaseline.putString("model", Build.MODEL);
        baselineParamsFromBaseline.putString("", DeviceUtil.getResolution());
        baselineParamsFromBaseline.putString("", !UserInfoGetter.getInstance().isVip() ? "-1" : "1");
        baselineParamsFromBaseline.putString("", FingerPrintUtil.getfp());
        baselineParamsFromBaseline.putString("", DeviceUtil.getDeviceID());
        // The status bar height is converted from pixels to dip before it is passed to the page.
        baselineParamsFromBaseline.putInt("statusBarHeight", DeviceUtil.px2dip(getContext(), SystemUIUtils.getStatusBarHeight(getActivity())));
        // When no user is logged in, uid is an empty string rather than absent.
        baselineParamsFromBaseline.putString("uid", UserInfoGetter.getInstance().hasLogin() ? UserInfoGetter.getInstance().getUserId() : "");
        baselineParamsFromBaseline.putString("", DeviceUtil.getOSVer());
        baselineParamsFromBaseline.putString("", DeviceIdProvider.getIqid(getActivity()));
        baselineParamsFromBaseline.putString("biqid", DeviceIdProvider.getDeviceId(getActivity()));
        baselineParamsFromBaseline.putString("", AppUtils.getVersionName(getContext()));
        baselineParamsFromBaseline.putString("", AppConfig.getInstance().getPlatformId());
        baselineParams.putBundle("parmasFromBaseline", baselineParamsFromBaseline);
        return baselineParams;

    }

    /**
     * Notifications that arrive while the fragment is detached are ignored. For the update ids,
     * args[0] must be a String; a missing argument or an empty string means no event is sent.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        // 未添加到 Activity 时不处理通知
        if (!isAdded()) {
            return;
        }
        if(id == R.id.RN_DISMISS_DIALOG) {
            dismissDialog();
        }else if (id == R.id.RN_UPDATE_COUPON) {
            if (args == null || args.length < 1) {
                return;
            }

            String couponJsonString = (String) args[0];
            if (!TextUtils.isEmpty(couponJsonString)) {
                sendEventWithKeyValue("updateCoupon", "coupon", couponJsonString);
            }
        } else if (id == R.id.RN_UPDATE_ADDRESS) {
            // On the address list route, an address update closes the hosting activity instead of
            // forwarding an event, and any arguments are ignored.
            if (RNConfig.AddressList.equals(routeName)) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }

            if (args == null || args.length < 1) {
                return;
            }

            String json = (String) args[0];
            if (!TextUtils.isEmpty(json)) {
                sendEventWithKeyValue("updateAddress", "address", json);
            }
        } else if (id == R.id.RN_UPDATE_INVOICE) {
            if (args == null || args.length < 1) {
                return;
            }

            String json = (String) args[0];
            if (!TextUtils.isEmpty(json)) {
                sendEventWithKeyValue("updateInvoiceInfo", "invoice", json);
            }
        } else if (id == R.id.ON_BACK_PRESSED) {
            // The back press is forwarded as an event with no extra data.
            sendEvent("onBackPressed");
        }
    }

    /**
     * Wraps a single string pair in a Bundle so it arrives in the event params under the given
     * key.
     */
    private void sendEventWithKeyValue(String eventName, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        sendEventToRN(eventName, bundle);
    }

    private void sendEvent(String eventName) {
        sendEventToRN(eventName, null);
    }

    /**
     * Inflates the progress layout once and reuses the same Dialog on later calls. The loading
     * view's background is cast to AnimationDrawable and started, and touching outside the dialog
     * cancels it.
     */
    @Override
    public Dialog getDialog() {
        if (loadingDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View convertView = inflater.inflate(R.layout.view_progress_dialog, null);
            ((TextView) convertView.findViewById(R.id.tv_info)).setText("");
            View loadingView = convertView.findViewById(R.id.loading_view);
            if (loadingView != null) {
                ((AnimationDrawable) loadingView.getBackground()).start();
            }
            loadingDialog = new Dialog(getActivity(), R.style.loading_dialog);// 创建自定义样式
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setContentView(convertView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return loadingDialog;
    }

    /**
     * 更新生命周期时同时将状态传给Rn容器
     *
     * @param appear 出现or消失
     */
    public void updateLoading(boolean appear) {
        // Only a change of state sends an event. For example, onResume followed by
        // onHiddenChanged(false) sends viewWillAppear once, not twice.
        if (visible == appear)
            return;
        visible = appear;
        if (appear) {
            sendEvent("viewWillAppear");
        } else {
            sendEvent("viewWillDisappear");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An Exception from the base onCreate is printed and swallowed, so creation continues.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the base class cannot build its view, an empty View is returned so the container
        // still receives a non-null view.
        return new View(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        // A showing dialog is dismissed before the base teardown, and the observers are removed
        // after it.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
        unregisterObservers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden is reported as disappearing and shown as appearing, using the same de-duplication
        // as resume and pause.
        updateLoading(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoading(true);
    }

    /**
     * 获取MallReactFragment
     *
     * @param routeName 路由名称
     * @param params    参数
     * @return MallReactFragment
     */
    public static MallReactFragment newInstance(Activity context, String routeName, Bundle params) {
        MallReactFragment fragment = null;
        try {
            String bunderPath = "file://" + ReactHelper.resolve(context, RNConfig.RNMALL_ID);
            boolean isDebug = false;

            HostParamsParcel hostParam = HostParamsParcel.create(RNConfig.RNMALL_ID, bunderPath, isDebug);
            boolean isRNAccessible = RnEnvChecker.isEnabled(context, hostParam.getAppId(), hostParam.getBundleName());
            if (!isRNAccessible) {
                bunderPath = "assets://fanfan.bundle";
                hostParam = HostParamsParcel.create(RNConfig.RNMALL_ID, bunderPath, isDebug);
                isRNAccessible = RnEnvChecker.isEnabled(context, hostParam.getAppId(), hostParam.getBundleName());
            }
            System.out.println("[MallReactFragment] bunderPath:" + bunderPath + ", isRNAccessible=" + isRNAccessible);
            if (isRNAccessible) {
                fragment = new MallReactFragment();
                fragment.setParams(hostParam);
                // These fields are set directly on the new instance; pageName is derived from the
                // route by RNConfig.getPageName.
                fragment.routeName = routeName;
                fragment.pageName = RNConfig.getPageName(routeName);
                fragment.extraParams = params;
            }
            return fragment;
        } catch (Exception e) {
            System.out.println("[MallReactFragment] newInstance error=" + e.getMessage());
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
        }
        return fragment;
    }

    /**
     * 派发一个给RN的消息
     *
     * @param eventName
     */
    public void sendEventToRN(final String eventName, final Bundle extras) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                        WritableMap eventData = Arguments.createMap();
                        eventData.putString("action", eventName);
                        WritableMap params = Arguments.createMap();
                        params.putString("pageName", pageName);
                        params.putString("uniqueID", getUniqueID());
                        params.putString("ObjectLogicID", getObjectLogicId(pageName));
                        if (extras != null && !extras.isEmpty()) {
                            Set<String> keys = extras.keySet();
                            for (String key : keys) {
                                // Boolean extras keep their type; any other value goes through
                                // getString, so non-String values arrive as null. Extras are added
                                // last, so they can replace pageName, uniqueID or ObjectLogicID.
                                if (extras.get(key) instanceof Boolean) {
                                    params.putBoolean(key, extras.getBoolean(key));
                                } else {
                                    params.putString(key, extras.getString(key));
                                }
                            }
                        }
                        eventData.putMap("params", params);
                        emitEvent("",eventData);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
