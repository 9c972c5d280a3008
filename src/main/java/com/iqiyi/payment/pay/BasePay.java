/*
 * Runs one payment as a chain of interceptors and reports its single outcome with pingback and
 * quality data. start stores the request, callback and QosDataModel, then proceed walks the
 * registry on the main thread. Each interceptor receives this object and later calls proceed to
 * move on or fail to stop, and an exhausted chain means success. dispatch forwards outside data to
 * the interceptor in progress. The finished flag makes the first outcome final, and the mark and
 * finish methods write step and failure codes into the shared QosDataModel that is sent with that
 * outcome.
 */
package com.iqiyi.payment.pay;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.pingback.QosKeys;
import com.iqiyi.basepay.pingback.ResultCode;

public abstract class BasePay<Arg, Result> implements Pay<Arg, Result>, PayInterceptor.InterceptorCallback2 {
    private PayCallback<Arg, Result> callback;
    /**
     * Main-thread handler used to move background proceed calls onto the main looper. clear nulls
     * it, after which proceed from another thread does nothing.
     */
    private Handler handler;
    protected Arg request;
    protected Result result;
    private InterceptorRegistry interceptorRegistry;
    private QosDataModel qosData;
    public String sourceTag;
    public String sourceId;
    private String orderCode;
    private String payType;
    /**
     * Secondary error kept for reporting. For result types 3 and 4 it can replace the reported
     * message, and for type 4 it becomes the cause passed to the callback.
     */
    private PayError fallbackResult;
    private boolean skipSuccessPingback;
    private boolean pingbackEnabled;
    /**
     * Set by the first delivery and never reset, so every later success or failure is ignored.
     */
    protected boolean finished;
    private boolean started;
    protected PayContext payContext;

    /**
     * Advances the registry one step. When the registry returns null the chain is done and success
     * is delivered, so an empty registry succeeds right after start.
     */
    private void runNextInterceptor() {
        PayInterceptor interceptor = this.interceptorRegistry.next();
        if (interceptor == null) {
            deliverSuccess(this.callback);
        } else {
            interceptor.process(this);
        }
    }

    private void flushQosData() {
        QosKeys.sendQos(this.qosData);
    }

    public Arg getRequest() {
        return this.request;
    }

    /**
     * Like the other three mark methods, records the failing step with its type and code. These
     * methods only write into qosData, which stays null until start, so calls made before start
     * are dropped.
     */
    public void markSecondStepFail(String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_step = ResultCode.SECOND_STEP;
            qosDataModel.diy_failtype = failType;
            qosDataModel.diy_failcode = failCode;
        }
    }

    @Override
    public void clear() {
        if (this.handler != null) {
            // Removes proceed calls posted from a background thread that have not yet run.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.fallbackResult = null;
    }

    public PayContext getPayContext() {
        return this.payContext;
    }

    public String getPayType() {
        return this.payType;
    }

    @Override
    public boolean isRunning() {
        // True only between start and the first delivered outcome.
        return this.started && !this.finished;
    }

    @Override
    public void proceed() {
        // Interceptors may call proceed from any thread. The next step runs directly when already
        // on the main thread, otherwise it is posted through the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runNextInterceptor();
        } else if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    BasePay.this.runNextInterceptor();
                }
            });
        }
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void markThirdStepFail(String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_step = ResultCode.THIRD_STEP;
            qosDataModel.diy_failtype = failType;
            qosDataModel.diy_failcode = failCode;
        }
    }

    public void markFourthStepFail(String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_step = ResultCode.FOURTH_STEP;
            qosDataModel.diy_failtype = failType;
            qosDataModel.diy_failcode = failCode;
        }
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setFallbackResult(PayError payError) {
        this.fallbackResult = payError;
    }

    public void markFirstStepFail(String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_step = ResultCode.FIRST_STEP;
            qosDataModel.diy_failtype = failType;
            qosDataModel.diy_failcode = failCode;
        }
    }

    public InterceptorRegistry getInterceptors() {
        return this.interceptorRegistry;
    }

    private void sendPingback(PayError payError) {
        String fallbackDetail;
        if (!this.pingbackEnabled || payError == null) {
            return;
        }
        PingbackData pingbackData = new PingbackData();
        // for result types 3 and 4 a stored fallback result takes precedence
        if (this.fallbackResult == null || !(payError.getType() == 4 || payError.getType() == 3)) {
            fallbackDetail = "";
        } else {
            fallbackDetail = this.fallbackResult.getReportInfo();
        }
        // Example: a type-4 error with a fallback whose report info is not empty is reported as
        // result code 3, with the fallback's info as the message. A type-1 error keeps code 1 and
        // its own report info.
        pingbackData.resultCode = String.valueOf(payError.getType());
        if (!CommonUtils.isEmpty(fallbackDetail)) {
            pingbackData.resultCode = String.valueOf(3);
            pingbackData.message = fallbackDetail;
        } else {
            pingbackData.message = payError.getReportInfo();
        }
        // fillPingback lets subclasses fill dotm, times and fail type before sending; the base
        // version leaves them unset.
        fillPingback(pingbackData);
        PingbackSender.sendGpayPingback(pingbackData.resultCode, pingbackData.dotm, pingbackData.checkTime, this.sourceId, pingbackData.sdkTime, pingbackData.failType, pingbackData.message, this.sourceTag, "");
        // The QosDataModel is sent right after the pingback, so mark and finish calls must come
        // before the outcome is delivered.
        flushQosData();
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setSkipSuccessPingback(boolean skip) {
        this.skipSuccessPingback = skip;
    }

    /**
     * Has an effect only after start, and an empty payType leaves the existing diy_paytype
     * unchanged.
     */
    public void setPingbackInfo(String dotm, String payType) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_dotm = dotm;
            if (!CommonUtils.isEmpty(payType)) {
                this.qosData.diy_paytype = payType;
            }
        }
    }

    /**
     * Overwrites failtype and failcode even with empty values, which also changes whether
     * finishPingback later sees an earlier failure.
     */
    public void recordSdkTime(String sdkTime, String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_sdktm = sdkTime;
            qosDataModel.diy_failtype = failType;
            qosDataModel.diy_failcode = failCode;
        }
    }

    /**
     * Closes the qos record. With no earlier failcode, an empty failCode gives CHECK_SUCCESS and
     * clears type and code, while failCode E gives CHECK_FAIL with E. If an earlier failcode
     * exists it is kept, and only the step follows failCode.
     */
    public void finishPingback(String checkTime, String failType, String failCode) {
        QosDataModel qosDataModel = this.qosData;
        if (qosDataModel != null) {
            qosDataModel.diy_checktm = checkTime;
            qosDataModel.diy_closed = "1";
            // an earlier recorded failure keeps its type and code, only the step is updated
            if (CommonUtils.isEmpty(qosDataModel.diy_failcode)) {
                if (CommonUtils.isEmpty(failCode)) {
                    this.qosData.diy_step = ResultCode.CHECK_SUCCESS;
                    this.qosData.diy_failtype = "";
                    this.qosData.diy_failcode = "";
                    return;
                }
                this.qosData.diy_step = ResultCode.CHECK_FAIL;
                this.qosData.diy_failtype = failType;
                this.qosData.diy_failcode = failCode;
                return;
            }
            if (CommonUtils.isEmpty(failCode)) {
                this.qosData.diy_step = ResultCode.CHECK_SUCCESS;
            } else {
                this.qosData.diy_step = ResultCode.CHECK_FAIL;
            }
        }
    }

    @Override
    public void fail(PayError payError) {
        deliverFailure(this.callback, payError);
    }

    /**
     * Sends a success pingback with an empty PayError unless skipped, then passes the stored
     * result and order code to onSuccess. setResult and setOrderCode must therefore be called
     * before the chain ends.
     */
    protected void deliverSuccess(PayCallback<Arg, Result> payCallback) {
        if (this.finished) {
            LogUtils2.logDebug("PayCenter-InterceptorPay", "pay intercept , because this pay is always finished");
            return;
        }
        this.finished = true;
        LogUtils2.logDebug("PayCenter-InterceptorPay", "pay success");
        if (!this.skipSuccessPingback) {
            sendPingback(PayError.builder().build());
        }
        if (payCallback != null) {
            payCallback.onSuccess(this.request, this.result, this.orderCode, this.sourceTag, this.qosData);
        }
    }

    protected void deliverFailure(PayCallback<Arg, Result> payCallback, PayError payError) {
        if (this.finished) {
            LogUtils2.logDebug("PayCenter-InterceptorPay", "pay intercept , because this pay is always finished");
            return;
        }
        this.finished = true;
        // The pingback and qos data are sent even when no callback is given.
        sendPingback(payError);
        if (payCallback != null) {
            // For type 4 only, the stored fallback error becomes the cause seen by the callback.
            // The pingback above has already used it.
            if (payError != null && payError.getType() == 4 && this.fallbackResult != null) {
                payError.cause = this.fallbackResult;
            }
            payCallback.onFailure(this.request, payError);
        }
    }

    public BasePay(PayContext payContext) {
        this(payContext, null);
    }

    /**
     * A null registry is replaced by a fresh InterceptorList, and the handler is bound to the main
     * looper so proceed can switch threads.
     */
    public BasePay(PayContext payContext, InterceptorRegistry interceptorRegistry) {
        this.sourceTag = "";
        this.sourceId = "";
        this.pingbackEnabled = true;
        this.payContext = payContext;
        this.handler = new Handler(Looper.getMainLooper());
        if (interceptorRegistry == null) {
            this.interceptorRegistry = new InterceptorList();
        } else {
            this.interceptorRegistry = interceptorRegistry;
        }
    }

    @Override
    public void start(Arg arg, QosDataModel qosDataModel, boolean pingbackEnabled, PayCallback<Arg, Result> payCallback) {
        this.started = true;
        this.callback = payCallback;
        this.request = arg;
        this.qosData = qosDataModel;
        this.pingbackEnabled = pingbackEnabled;
        if (this.interceptorRegistry == null) {
            LogUtils2.logDebug("PayCenter-InterceptorPay", "interceptorRegistry can not be null");
            return;
        }
        try {
            proceed();
        } catch (Exception e) {
            PayError.Builder builder = PayError.type3Builder();
            builder.errorCode("PayException");
            deliverFailure(this.callback, builder.build());
        }
    }

    @Override
    public void dispatch(Object data) {
        // Data arriving before start or after the outcome is ignored. Otherwise it goes to the
        // interceptor whose process was called last.
        if (!isRunning()) {
            return;
        }
        PayInterceptor current = this.interceptorRegistry.current();
        if (current != null) {
            current.handle(data);
        }
    }

    public void addInterceptor(PayInterceptor payInterceptor) {
        this.interceptorRegistry.addInterceptor(payInterceptor);
    }

    /**
     * Hook for subclasses to fill pingback fields; empty by default.
     */
    protected void fillPingback(PingbackData pingbackData) {
    }

    /**
     * Values for one pingback. sendPingback passes resultCode, dotm, checkTime, sdkTime, failType
     * and message on to the sender.
     */
    public static class PingbackData {
        public String checkTime;
        public String dotm;
        public String failType;
        public String message;
        public String resultCode;
        public String sdkTime;
        public String source;
        public String clientVersion;
        public String productId;
        public String amount;
    }
}
