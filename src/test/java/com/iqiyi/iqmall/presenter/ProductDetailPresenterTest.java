/*
 * Calls the product detail presenter's two requests against the test server and checks what
 * reaches its listener. A shared adapter writes the success data into slot 0 of an array and the
 * failure code into slot 1, and each test waits on the slot it expects to be filled.
 */
package com.iqiyi.iqmall.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity;
import com.iqiyi.iqmall.beans.fanfan.GoodsExtraEntity;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.net.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: product detail (the goods' base info and description from IQM-API). */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailPresenterTest extends FanApiTestBase {

    /**
     * Slot 0 receives the success data and slot 1 the failure code; the failure message is
     * dropped. One array must be used per request, since both callbacks write into the array they
     * were given.
     */
    private static <T> BasePresenter.OnRequestDataListener<T> into(Object[] box) {
        return new BasePresenter.OnRequestDataListener<T>() {
            @Override
            public void returnDataSuccess(T data) {
                box[0] = data;
            }

            @Override
            public void returnDataFailed(String code, String message) {
                box[1] = code;
            }
        };
    }

    @Test
    public void aProductsInfoAndDescriptionComeBack() throws Exception {
        Object[] info = new Object[2];
        Object[] detail = new Object[2];
        ProductDetailPresenter presenter = new ProductDetailPresenter();
        // Both requests are started before waiting, so they may be in flight at once; the wait
        // ends only when both have succeeded.
        presenter.getProductInfo("2001", into(info));
        presenter.getProductDetail("2001", into(detail));
        await(() -> info[0] != null && detail[0] != null);
        FanFanGoodsEntity goods = (FanFanGoodsEntity) info[0];
        assertEquals("应援灯牌", goods.getTitle());
        assertEquals("已下单", goods.getBarrageItems().get(0).getContent());
        assertEquals("亚克力", ((GoodsExtraEntity) detail[0]).params.get(0).value);
    }

    @Test
    public void anUnknownProductFails() throws Exception {
        Object[] info = new Object[2];
        // Product id 404 must come back as a failure with code E00001. The assertions also require
        // that the success callback never ran.
        new ProductDetailPresenter().getProductInfo("404", into(info));
        await(() -> info[1] != null);
        assertEquals("E00001", info[1]);
        assertNull(info[0]);
    }
}
