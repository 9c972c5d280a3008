/*
 * Loads one page of goods for an ip id and hands the IpGoodsResp to a listener.
 * getIpGoodsPageIndex fills an IpGoodsReq with the ip id and page number and enqueues getIpGoods.
 * The callback routes thrown errors and ApiErrorUtil failures to returnPageDataFailed, and routes
 * the parsed data to returnPageDataSuccess. Each call is independent.
 */
package com.iqiyi.mall.fanfan.presenter

import com.iqiyi.mall.fanfan.beans.IpGoodsReq
import com.iqiyi.mall.fanfan.beans.IpGoodsResp
import com.iqiyi.mall.fanfan.net.FFNetApi
import com.iqiyi.mall.fanfan.net.FFNetApiManager
import com.iqiyi.mall.fanfan.util.ApiErrorUtil
import com.iqiyi.mall.net.BasePresenter
import com.iqiyi.mall.net.RetrofitCallback
import com.iqiyi.mall.net.reponse.BaseResponse

import retrofit2.Response

class IpGoodsPagePresenter : BasePresenter() {

    interface OnPageDataResponseListener {
        fun returnPageDataSuccess(data: IpGoodsResp)
        fun returnPageDataFailed(errorMessage: String?)
    }

    /**
     * Asynchronous; the result arrives through exactly one of the two listener methods.
     */
    fun getIpGoodsPageIndex(ipId: String, pageNo: Int, listener: OnPageDataResponseListener) {

        val req = IpGoodsReq()
        req.ipId = ipId
        // The page number is sent as text, so pageNo 2 becomes "2"; pageSize is left null.
        req.pageNo = pageNo.toString()

        FFNetApiManager.getInstance().getApi(FFNetApi::class.java).getIpGoods(req).enqueue(object : RetrofitCallback<BaseResponse<IpGoodsResp>>() {


            override fun onFailure(t: Throwable) {
                t.printStackTrace()
                listener.returnPageDataFailed(t.message)
            }

            override fun onResponse(response: Response<BaseResponse<IpGoodsResp>>) {
                if (listener == null) {
                    return
                }
                // A failure reported by ApiErrorUtil stops here, so the success path below runs
                // only after its check passes.
                val error = ApiErrorUtil.fromResponse(response)
                if (!error.isSuccess) {
                    listener.returnPageDataFailed(error.message)
                    return
                }

                // !! throws if body() is null even after the success check; data itself is passed
                // on as received.
                val data = response.body()!!.data
                listener.returnPageDataSuccess(data)
            }
        })
    }

}
