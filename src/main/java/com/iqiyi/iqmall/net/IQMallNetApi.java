/*
 * Declares three JSON POST calls, for product base info, product detail and adding to the shopping
 * cart, each returning its payload wrapped in BaseResponse at a path relative to IQMallNetConfig's
 * base URL.
 */
package com.iqiyi.iqmall.net;

import com.iqiyi.iqmall.beans.CartNumEntity;
import com.iqiyi.iqmall.beans.CartNumReq;
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity;
import com.iqiyi.iqmall.beans.fanfan.GoodsExtraEntity;
import com.iqiyi.iqmall.beans.fanfan.GoodsIDEntity;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IQMallNetApi {
    @POST(IQMallNetConfig.API.API_PRODUCT_INFO)
    Call<BaseResponse<FanFanGoodsEntity>> getProductInfo(@Body GoodsIDEntity goodsIdBody);

    @POST(IQMallNetConfig.API.API_PRODUCT_DETAIL)
    Call<BaseResponse<GoodsExtraEntity>> getProductDetail(@Body GoodsIDEntity goodsIdBody);

    @POST(IQMallNetConfig.API.API_SHOPPING_CART_ADD)
    Call<BaseResponse<CartNumEntity>> addToShoppingCart(@Body CartNumReq cartNumReq);
}
