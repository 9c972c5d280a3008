/*
 * Adapts RetrofitCallbackWithState to an OnRequestDataListener, passing the body's data on success
 * and the code with the toast message on failure. A null listener turns both outcomes into no-ops.
 */
package com.iqiyi.mall.net;

import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Response;

public class RetrofitCallbackWithStateNoCallback<T extends BaseResponse> extends RetrofitCallbackWithState<T> {

    private BasePresenter.OnRequestDataListener mListener;

    /**
     * Implicitly uses the no-argument parent constructor, so mParam stays null and results are
     * delivered even after the presenter is destroyed.
     */
    public RetrofitCallbackWithStateNoCallback(BasePresenter.OnRequestDataListener listener) {
        mListener = listener;
    }

    public RetrofitCallbackWithStateNoCallback(BasePresenter.OnRequestDataListener listener, BasePresenter.Param param) {
        mListener = listener;
        mParam = param;
    }

    @Override
    public void onFailure(ResponseUtil.State state) {
        if (mListener != null) {
            // Passes toastMsg rather than errMsg; for a timeout this is the short toast text set
            // by checkResult.
            mListener.returnDataFailed(state.code, state.toastMsg);
        }
    }

    @Override
    public void onSuccess(Response<T> response) {
        if (mListener != null) {
            // body() is non-null here because the parent calls onSuccess only after checkResult
            // has confirmed a body.
            mListener.returnDataSuccess(response.body().getData());
        }
    }
}
