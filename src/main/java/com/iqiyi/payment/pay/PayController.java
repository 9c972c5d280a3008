/*
 * Entry point that runs one pay at a time for an activity. init picks a factory by type, stores
 * the activity, view and extra objects, and marks the controller started. pay then checks its
 * input, drops repeated taps, creates a pay through the factory and starts it behind a wrapping
 * callback. A static instance lets provideData store data, which retry later dispatches to the
 * current pay. reset tears all of this down.
 */
package com.iqiyi.payment.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.payment.R;
import com.iqiyi.payment.factory.Type1PayFactory;
import com.iqiyi.payment.factory.Type2PayFactory;
import com.iqiyi.payment.factory.Type3PayFactory;
import com.iqiyi.payment.factory.Type4PayFactory;

import java.util.HashMap;
import java.util.Map;

public class PayController implements PayContext {
    private static PayController instance;
    private Activity activity;
    private Object data;
    private PayFactory factory;
    /**
     * Extra objects keyed by their runtime class, so a later param of the same class replaces an
     * earlier one.
     */
    private Map<Class, Object> extras;
    private long lastClickTime;
    protected Pay pay;
    private boolean started;
    private PayView ui;

    private PayController() {
    }

    private void setData(Object data) {
        this.data = data;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Every pay() path that stops early, but a dropped repeat (its running pay still takes data),
     * and both callbacks, set instance to null. provideData is dropped after that until an
     * instance is set again.
     */
    public static void setInstance(PayController payController) {
        instance = payController;
    }

    public static PayController create(int type, Activity activity, PayView payView, Object... params) {
        PayController payController = new PayController();
        payController.init(type, activity, payView, params);
        return payController;
    }

    /**
     * Sends the data last stored via provideData to the current pay again, and does nothing
     * without a pay.
     */
    public void retry() {
        dispatch(this.data);
    }

    protected PayController init(int type, Activity activity, PayView payView, Object... params) {
        reset();
        this.factory = createFactory(type);
        this.activity = activity;
        this.ui = payView;
        this.started = true;
        if (params != null) {
            if (this.extras == null) {
                this.extras = new HashMap<>();
            }
            for (Object param : params) {
                if (param != null) {
                    this.extras.put(param.getClass(), param);
                }
            }
        }
        return this;
    }

    public static void provideData(Object data) {
        if (instance != null) {
            instance.setData(data);
        }
    }

    public synchronized void reset() {
        this.factory = null;
        if (this.pay != null) {
            this.pay.clear();
            this.pay = null;
        }
        this.started = false;
        this.activity = null;
        this.data = null;
        this.ui = null;
        this.lastClickTime = 0L;
        if (this.extras != null) {
            this.extras.clear();
            this.extras = null;
        }
    }

    public synchronized void pay(String payType, Object request, QosDataModel qosDataModel, boolean pingbackEnabled, final Pay.PayCallback payCallback) {
        // Without init, or after reset, pay returns without calling any callback.
        if (!this.started) {
            instance = null;
            return;
        }
        if (TextUtils.isEmpty(payType)) {
            if (payCallback != null) {
                PayError.Builder builder = PayError.type1Builder();
                builder.errorCode("PaytypeNull");
                // The activity is read here, so this path needs init to have received a non-null
                // activity.
                builder.errorMsg(this.activity.getString(R.string.p_select_paymethod));
                payCallback.onFailure(request, builder.build());
            }
            instance = null;
            return;
        }
        // A null request stops silently, and the callback is not told.
        if (request == null) {
            instance = null;
            return;
        }
        // Taps made while a pay runs are dropped within 3000 ms of the previous tap, and each
        // dropped tap restarts the window. Example: after a tap at 0, taps at 2000 and 4500 ms are
        // dropped, but a tap at 8000 ms comes 3500 ms after the last one and replaces the running
        // pay.
        if (this.pay != null && this.pay.isRunning()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (this.lastClickTime != 0L && currentTimeMillis - this.lastClickTime < 3000L) {
                this.lastClickTime = currentTimeMillis;
                return;
            }
        }
        this.lastClickTime = System.currentTimeMillis();
        // The old pay is cleared before a new one takes its place.
        if (this.pay != null) {
            this.pay.clear();
        }
        this.pay = createPay(payType);
        // The wrapper clears the static instance and the tap time before passing the outcome on.
        // After that, provideData is dropped and the next tap is not debounced.
        this.pay.start(request, qosDataModel, pingbackEnabled, new Pay.PayCallback() {
            @Override
            public void onSuccess(Object payRequest, Object result, String orderCode, String sourceTag, QosDataModel qos) {
                PayController.instance = null;
                PayController.this.lastClickTime = 0L;
                if (payCallback != null) {
                    payCallback.onSuccess(payRequest, result, orderCode, sourceTag, qos);
                }
            }

            @Override
            public void onFailure(Object payRequest, PayError payError) {
                PayController.instance = null;
                PayController.this.lastClickTime = 0L;
                if (payCallback != null) {
                    payCallback.onFailure(payRequest, payError);
                }
            }
        });
    }

    private void dispatch(Object data) {
        if (this.pay != null) {
            this.pay.dispatch(data);
        }
    }

    @Override
    public PayView getView() {
        // Without a view, a new do-nothing PayView is returned on each call, so callers never get
        // null.
        return this.ui == null ? new PayView() {
            @Override
            public void showStep(int step) {
            }

            @Override
            public void showError(String title, String message, PayLifecycle payLifecycle) {
            }

            @Override
            public void dismissDialogs() {
            }
        } : this.ui;
    }

    protected Pay createPay(String payType) {
        // An unknown factory type and a factory that returns null both yield EmptyPay, whose start
        // fails at once.
        Pay created = this.factory == null ? new EmptyPay() : this.factory.createPay(payType);
        return created == null ? new EmptyPay() : created;
    }

    protected PayFactory createFactory(int type) {
        // Types 1 to 4 map to their factories, and any other type gives no factory.
        switch (type) {
            case 1:
                return new Type1PayFactory(this);
            case 2:
                return new Type2PayFactory(this);
            case 3:
                return new Type3PayFactory(this);
            case 4:
                return new Type4PayFactory(this);
            default:
                return null;
        }
    }
}
