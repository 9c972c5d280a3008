/*
 * Fetches the barrage list for a content id asynchronously and reports the result through a
 * listener. getBarrageList builds a BarrageReq, takes the FFNetApi service from FFNetApiManager
 * and enqueues the call. The callback sends transport exceptions and ApiErrorUtil failures to
 * returnBarrageFailed, and sends the response data to returnBarrageSuccess. No state is kept
 * between calls.
 */
package com.iqiyi.mall.fanfan.presenter

import com.iqiyi.mall.fanfan.beans.BarrageItem
import com.iqiyi.mall.fanfan.beans.BarrageReq
import com.iqiyi.mall.fanfan.net.FFNetApi
import com.iqiyi.mall.fanfan.net.FFNetApiManager
import com.iqiyi.mall.fanfan.util.ApiErrorUtil
import com.iqiyi.mall.net.BasePresenter
import com.iqiyi.mall.net.RetrofitCallback
import com.iqiyi.mall.net.reponse.BaseResponse

import retrofit2.Response

class BarragePresenter:BasePresenter() {

    interface OnBarrageResponseListener {
        fun returnBarrageSuccess(barrageList: List<BarrageItem>?)
        fun returnBarrageFailed(errorMessage: String?)
    }

    /**
     * Returns at once; the listener is called later from the Retrofit callback, exactly once per
     * call, on either the success path or the failure path.
     */
    fun getBarrageList(contentId:String,listener: OnBarrageResponseListener){
        val req = BarrageReq()
        req.contentId = contentId

        // Unlike StarGoodsPagePresenter, the callback is built with no mParam argument.
        FFNetApiManager.getInstance().getApi(FFNetApi::class.java).getBarrageList(req).enqueue(object : RetrofitCallback<BaseResponse<List<BarrageItem>>>(){
            override fun onFailure(t: Throwable) {
                t.printStackTrace()
                listener.returnBarrageFailed(t.message)
            }

            override fun onResponse(response: Response<BaseResponse<List<BarrageItem>>>) {
                if (listener == null) {
                    return
                }
                // ApiErrorUtil decides success from the whole response, so an HTTP-level or
                // body-level error both end in returnBarrageFailed with its message.
                val error = ApiErrorUtil.fromResponse(response)
                if (!error.isSuccess) {
                    listener.returnBarrageFailed(error.message)
                    return
                }
                // Safe calls let a missing body or missing data reach the listener as null instead
                // of throwing.
                listener.returnBarrageSuccess(response.body()?.data)
            }
        })
    }
}
