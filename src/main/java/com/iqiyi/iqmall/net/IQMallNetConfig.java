/*
 * Holds the constants the network layer is built from: the base URL, the secret appended when
 * signing, two page addresses and the endpoint paths used by IQMallNetApi.
 */
package com.iqiyi.iqmall.net;

public class IQMallNetConfig {
    public static final String mBaseUrl = "https://mall.example";
    public static final String mFFNetSecret = "YOUR_SIGN_SECRET";
    public static final String mOrderSubmitURL = "https://mall.example/m//order/submit.html";
    public static final String xiaonengUrl = "https://sh-v1.ntalker.com/downt/t2d/chat.php";

    /**
     * Compile-time constants, as Retrofit annotation values require.
     */
    public static final class API {
        public static final String API_PRODUCT_INFO = "/apis/app/fanfan/product/baseInfo.action";
        public static final String API_PRODUCT_DETAIL = "/apis/app/product/detail.action";
        public static final String API_SHOPPING_CART_ADD = "/apis/app/fanfan/shoppingcart/add.action";
    }

}
