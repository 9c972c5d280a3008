/*
 * Retrofit callback base that drops results once the owning presenter is destroyed. Both Retrofit
 * entry points check the shared Param flag and only then forward to the single-argument abstract
 * onFailure or onResponse. With the no-argument constructor, mParam stays null and every result is
 * delivered.
 */
package com.iqiyi.mall.net;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetrofitCallback<T> implements Callback<T> {

    private BasePresenter.Param mParam;
    /**
     * Stored for subclasses; this class never reads it.
     */
    protected long timeStamp;

    public RetrofitCallback(BasePresenter.Param param) {
        mParam = param;
    }

    public RetrofitCallback(BasePresenter.Param param, long timeStamp) {
        mParam = param;
        this.timeStamp = timeStamp;
    }

    public RetrofitCallback() {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (mParam != null && mParam.isDestroy()) {
            return;
        }

        onFailure(t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mParam != null && mParam.isDestroy()) {
            return;
        }
        onResponse(response);
    }

    public abstract void onFailure(Throwable t);

    public abstract void onResponse(Response<T> response);
}
