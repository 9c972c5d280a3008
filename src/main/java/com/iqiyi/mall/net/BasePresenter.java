/*
 * Gives presenters a Param flag that network callbacks read before delivering results; once
 * onDestory runs, any callback built with this mParam drops its response or failure.
 * OnRequestDataListener is where results are handed over.
 */
package com.iqiyi.mall.net;

public abstract class BasePresenter {

    public interface OnRequestDataListener<T>{
        void returnDataSuccess(T data);
        void returnDataFailed(String code, String msg);
    }
    protected Param mParam = new Param();

    public static class Param {
        private boolean isDestroy;

        public boolean isDestroy() {
            return isDestroy;
        }
    }

    public void onDestory() {
        mParam.isDestroy = true;
    }

}
