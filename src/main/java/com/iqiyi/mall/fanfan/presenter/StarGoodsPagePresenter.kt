/*
 * Loads a star's goods page and its paged missed or other goods lists, and reports each through
 * its own listener interface. Both methods build a request bean and obtain the FFNetApi service
 * from FFNetApiManager. They enqueue asynchronously with the inherited mParam. Exceptions and
 * ApiErrorUtil failures go to the failed callback, and the response data goes to the success
 * callback. The two methods share no state and may be called in any order.
 */
package com.iqiyi.mall.fanfan.presenter

import com.iqiyi.mall.fanfan.beans.GoodsListReq
import com.iqiyi.mall.fanfan.beans.GoodsListResp
import com.iqiyi.mall.fanfan.beans.StarGoodsBean
import com.iqiyi.mall.fanfan.beans.StarReq
import com.iqiyi.mall.fanfan.net.FFNetApi
import com.iqiyi.mall.fanfan.net.FFNetApiManager
import com.iqiyi.mall.fanfan.util.ApiErrorUtil
import com.iqiyi.mall.net.BasePresenter
import com.iqiyi.mall.net.RetrofitCallback
import com.iqiyi.mall.net.reponse.BaseResponse

import retrofit2.Call
import retrofit2.Response

class StarGoodsPagePresenter : BasePresenter() {

    interface OnPageDataResponseListener {
        fun returnPageDataSuccess(data: StarGoodsBean)
        fun returnPageDataFailed(errorMessage: String?)
    }

    /**
     * Sends only the star id; the StarGoodsBean that comes back holds every section of the page at
     * once.
     */
    fun getStarGoodsPageIndex(starId: String, listener: OnPageDataResponseListener) {

        val req = StarReq()
        req.starId = starId

        // mParam is passed to RetrofitCallback here, whereas BarragePresenter and
        // IpGoodsPagePresenter build theirs with no argument.
        FFNetApiManager.getInstance().getApi(FFNetApi::class.java).getStarGoodsPageIndex(req).enqueue(object : RetrofitCallback<BaseResponse<StarGoodsBean>>(mParam) {


            override fun onFailure(t: Throwable) {
                t.printStackTrace()
                listener.returnPageDataFailed(t.message)
            }

            override fun onResponse(response: Response<BaseResponse<StarGoodsBean>>) {
                if (listener == null) {
                    return
                }
                val error = ApiErrorUtil.fromResponse(response)
                if (!error.isSuccess) {
                    listener.returnPageDataFailed(error.message)
                    return
                }

                // !! throws inside the callback if the body is null after a success check.
                val data = response.body()!!.data
                listener.returnPageDataSuccess(data)
            }
        })
    }

    // 商品列表（缺货商品/其它商品）
    interface OnGoodsListResponseListener {
        fun returnGoodsListSuccess(data: GoodsListResp)
        fun returnGoodsListFailed(errorMessage: String?)
    }

    /**
     * type picks the endpoint: TYPE_OTHER_GOODS (1) selects other goods, and any other value,
     * including TYPE_MISSED_GOODS (2) or 0, selects missed goods. Page values are sent as strings,
     * so pageNo 3 and pageSize 20 become "3" and "20".
     */
    fun getGoodsList(type: Int, starId: String, pageNo: Int, pageSize: Int, listener: OnGoodsListResponseListener) {
        val req = GoodsListReq()
        req.starId = starId
        req.pageNo = pageNo.toString()
        req.pageSize = pageSize.toString()

        val call: Call<BaseResponse<GoodsListResp>>
        // Only the call object differs between the two branches; both return GoodsListResp and
        // share the callback below.
        if (type == TYPE_OTHER_GOODS) {
            call = FFNetApiManager.getInstance().getApi(FFNetApi::class.java).getStarGoodsPageOtherGoods(req)
        } else {
            call = FFNetApiManager.getInstance().getApi(FFNetApi::class.java).getStarGoodsPageMissedGoods(req)
        }

        // Failures from either endpoint reach returnGoodsListFailed, so the listener cannot tell
        // which list failed unless it tracks the type itself.
        call.enqueue(object : RetrofitCallback<BaseResponse<GoodsListResp>>(mParam) {
            override fun onFailure(t: Throwable) {
                t.printStackTrace()
                listener.returnGoodsListFailed(t.message)
            }

            override fun onResponse(response: Response<BaseResponse<GoodsListResp>>) {
                if (listener == null) {
                    return
                }
                val error = ApiErrorUtil.fromResponse(response)
                if (!error.isSuccess) {
                    listener.returnGoodsListFailed(error.message)
                    return
                }
                // As in the page-index call, !! throws if body() is null.
                val data = response.body()!!.data
                listener.returnGoodsListSuccess(data)
            }
        })
    }

    companion object {
        val TYPE_OTHER_GOODS = 1    // 其它商品
        val TYPE_MISSED_GOODS = 2   // 缺货商品
    }
}
