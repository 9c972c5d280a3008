package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.StarGoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: star goods (the star's goods page: banners, fans' goods, IP goods). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFBaseApplication.class)
public class StarGoodsPagePresenterTest extends FanApiTestBase {

    @Test
    public void theGoodsPageOfAStarComesBackWithItsSections() throws Exception {
        StarGoodsBean[] page = {null};
        new StarGoodsPagePresenter().getStarGoodsPageIndex("1001", new StarGoodsPagePresenter.OnPageDataResponseListener() {
            @Override
            public void returnPageDataSuccess(StarGoodsBean data) {
                page[0] = data;
            }

            @Override
            public void returnPageDataFailed(String errorMessage) {
            }
        });
        await(() -> page[0] != null);
        assertEquals("林夏", page[0].getStarName());
        assertEquals("应援手幅", page[0].getFansGoods().get(0).getTitle());
        assertEquals("联名徽章", page[0].getIpGoods().get(0).getGoods().get(0).getTitle());
    }
}
