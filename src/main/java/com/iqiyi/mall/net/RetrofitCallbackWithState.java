/*
 * Retrofit callback that, unless the shared Param marks the presenter destroyed, classifies each
 * outcome with ResponseUtil and calls exactly one of onSuccess or onFailure. Transport errors and
 * unsuccessful responses both arrive as a State, so subclasses handle one failure shape.
 */
package com.iqiyi.mall.net;

import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallbackWithState<T extends BaseResponse> implements Callback<T> {

    /**
     * Protected so subclasses can set it after using the no-argument constructor; if left null,
     * results are never suppressed.
     */
    protected BasePresenter.Param mParam;
    protected long timeStamp;

    public RetrofitCallbackWithState(BasePresenter.Param param) {
        mParam = param;
    }

    public RetrofitCallbackWithState(BasePresenter.Param param, long timeStamp) {
        mParam = param;
        this.timeStamp = timeStamp;
    }

    public RetrofitCallbackWithState() {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (mParam != null && mParam.isDestroy()) {
            return;
        }

        onFailure(ResponseUtil.checkResult(t));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mParam != null && mParam.isDestroy()) {
            return;
        }

        // onSuccess runs only when the response exists, is HTTP-successful, has a body and that
        // body reports success, so implementations may read the body without null checks.
        ResponseUtil.State state = ResponseUtil.checkResult(response);
        if (state.isSucess) {
            onSuccess(response);
        } else {
            onFailure(state);
        }
    }

    public abstract void onFailure(ResponseUtil.State state);

    public abstract void onSuccess(Response<T> response);

}
