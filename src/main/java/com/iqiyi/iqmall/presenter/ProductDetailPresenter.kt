/*
 * Wraps a product id in a GoodsIDEntity and sends it to the shared IQMallNetApi, queuing the call
 * with a RetrofitCallbackWithStateNoCallback that gets the caller's listener and the inherited
 * mParam. The two methods differ only in the endpoint called and the entity type the listener
 * expects.
 */
package com.iqiyi.iqmall.presenter

import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity
import com.iqiyi.iqmall.beans.fanfan.GoodsExtraEntity
import com.iqiyi.iqmall.beans.fanfan.GoodsIDEntity
import com.iqiyi.iqmall.net.IQMallNetApi
import com.iqiyi.iqmall.net.IQMalllNetApiManager
import com.iqiyi.mall.net.BasePresenter
import com.iqiyi.mall.net.RetrofitCallbackWithStateNoCallback

class ProductDetailPresenter : BasePresenter() {

    fun getProductDetail(id: String, listener: OnRequestDataListener<GoodsExtraEntity>) {
        val goodsIDEntity = GoodsIDEntity()
        goodsIDEntity.id = id
        // Retrofit's enqueue returns at once, so the listener is only reached later through the
        // callback.
        IQMalllNetApiManager.getInstance().getApi(IQMallNetApi::class.java)
                .getProductDetail(goodsIDEntity)
                .enqueue(RetrofitCallbackWithStateNoCallback(listener, mParam))
    }

    fun getProductInfo(id: String, listener: OnRequestDataListener<FanFanGoodsEntity>) {
        val goodsIDEntity = GoodsIDEntity()
        goodsIDEntity.id = id
        IQMalllNetApiManager.getInstance().getApi(IQMallNetApi::class.java)
                .getProductInfo(goodsIDEntity)
                .enqueue(RetrofitCallbackWithStateNoCallback(listener, mParam))
    }

}
