/*
 * Sends a subclass-built WeChat request and turns the later WeChat reply into a chain decision.
 * process stores the chain and page, stamps startTime, creates the API for the current region and
 * sends the request. A failed send is handled at once, while a successful send leaves the chain
 * waiting for handle. handle receives the reply, records elapsed SDK time and the order code, and
 * then proceeds or fails. chain, page and startTime are shared between the two calls, so handle
 * relies on process having run on the same instance.
 */
package com.iqiyi.payment.pay.process;

import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.payment.mapper.WxStatusMapper;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @description 微信拉起
 */
public abstract class WxInvokeAction implements PayInterceptor {
    private InterceptorCallback2 chain;
    protected BasePay page;
    /**
     * When a subclass sets this to false, send-failure codes and reply report codes get an
     * "_IDWrong" suffix.
     */
    protected boolean idCheck = true;
    private long startTime = 0;

    @Override
    public void process(InterceptorCallback2 chain) {
        this.chain = chain;
        page = (BasePay) chain;
        startTime = System.nanoTime();
        IWXAPI api = WXAPIFactory.createWXAPI(page.getPayContext().getActivity(),
                PayBaseInfoUtils.getRegion(), true);
        BaseReq request = buildRequest(chain);
        // A null request fails the chain as a second-step request error without contacting WeChat.
        if (request == null) {
            ((BasePay) chain).markSecondStepFail(ErrorCategory.reqError, ErrorCode2.dataWrong);
            chain.fail(PayError.builder().reportInfo("WXNull").build());
            return;
        }
        boolean sendResult = api.sendReq(request);
        // On a failed send with idCheck false, the order code becomes "SendFail_IDWrong" and the
        // SDK time is recorded as "0". With the default isFinishAllowed, the chain still proceeds
        // carrying the fallback error; an override returning false fails it instead, marked as a
        // wrong id.
        if (!sendResult) {
            String idwrong = "";
            if (!idCheck) {
                idwrong = "_IDWrong";
                ((BasePay) chain).recordSdkTime("0", ErrorCategory.sdkError, ErrorCode2.notRightId);
            }
            PayError fail =
                    PayError.builder()
                            .errorCode("error_code_invoke")
                            .reportInfo("SendFail" + idwrong)
                            .build();
            page.setFallbackResult(fail);
            page.setOrderCode("SendFail" + idwrong);
            if (isFinishAllowed()) {
                this.chain.proceed();
            } else {
                ((BasePay) chain).markFourthStepFail(ErrorCategory.sdkError, ErrorCode2.notRightId);
                chain.fail(fail);
            }
        }
    }

    @Override
    public void handle(Object result) {
        String time = TimeUtils.getElapsedTime(startTime);
        String idwrong = "";
        if (!idCheck) {
            idwrong = "_IDWrong";
        }
        if (result instanceof PayResp) {
            PayResp wxPayResult = (PayResp) result;
            // The order code is "WX" plus the numeric errCode, so errCode 5 gives "WX5". With
            // idCheck false, the fallback report info for that reply becomes "WX5_IDWrong".
            String errCode = String.valueOf(wxPayResult.errCode);
            String errMsg = wxPayResult.errStr;
            String payType = wxPayResult.extData == null ? "" : wxPayResult.extData;
            page.setPayType(payType);
            page.setOrderCode(formatErrorCode(wxPayResult));
            page.recordSdkTime(time, ErrorCategory.sdkError,
                    WxStatusMapper.mapErrorCode(wxPayResult.errCode));

            // Only a user cancel fails the chain, with a type-4 error. Other errors store a
            // fallback error and proceed, and success also proceeds.
            if (wxPayResult.errCode != BaseResp.ErrCode.ERR_OK) {
                page.setFallbackResult(PayError.builder().reportInfo(formatErrorCode(wxPayResult) + idwrong).build());
                if (wxPayResult.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    page.markFourthStepFail(ErrorCategory.sdkError, ErrorCode2.userCancel);
                    page.fail(PayError.builder()
                            .errorCode(errCode)
                            .errorMsg(errMsg)
                            .type(4)
                            .build());

                } else {
                    this.chain.proceed();

                }
            } else {
                this.chain.proceed();
            }
        } else {
            // A null or non-PayResp result still proceeds, after recording an unknown SDK status
            // and a WXFinishNull or WXFinishWrong order code.
            if (result == null) {
                page.recordSdkTime(time, ErrorCategory.sdkError, ErrorCode2.unknown);
                page.setFallbackResult(PayError.builder().reportInfo("WXFinishNull" + idwrong).build());
                page.setOrderCode("WXFinishNull" + idwrong);
            } else {
                page.recordSdkTime(time, ErrorCategory.sdkError, ErrorCode2.unknown);
                page.setFallbackResult(PayError.builder().reportInfo("WXFinishWrong" + idwrong).build());
                page.setOrderCode("WXFinishWrong" + idwrong);
            }
            this.chain.proceed();
        }
    }

    private String formatErrorCode(PayResp result) {
        return "" + "WX" + "" + result.errCode;
    }

    protected boolean isFinishAllowed() {
        return true;
    }

    protected abstract BaseReq buildRequest(InterceptorCallback2 chain);
}
