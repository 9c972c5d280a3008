/*
 * Reads the star goods page of two stars through StarGoodsPagePresenter and checks its sections.
 * It then pages through star 1001's other and missed goods with a page size of 3. Every call
 * reports to a listener that fills a one-slot array, and the test waits on that slot before
 * asserting.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.GoodsListResp;
import com.iqiyi.mall.fanfan.beans.StarGoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: star goods (the star's goods page: banners, fans' goods, IP goods). */
@RunWith(RobolectricTestRunner.class)
public class StarGoodsPagePresenterTest extends FanApiTestBase {

    /**
     * Only the success listener fills the array, so a failed load leaves the await waiting.
     */
    private static StarGoodsBean page(String starId) throws InterruptedException {
        StarGoodsBean[] page = {null};
        new StarGoodsPagePresenter().getStarGoodsPageIndex(starId, new StarGoodsPagePresenter.OnPageDataResponseListener() {
            @Override
            public void returnPageDataSuccess(StarGoodsBean data) {
                page[0] = data;
            }

            @Override
            public void returnPageDataFailed(String errorMessage) {
            }
        });
        await(() -> page[0] != null);
        return page[0];
    }

    /** Each star's page is its own (the star asked for). */
    @Test
    public void theGoodsPageOfAStarComesBackWithItsSections() throws Exception {
        StarGoodsBean page = page("1001");
        assertEquals("林夏", page.getStarName());
        assertEquals("巡演T恤", page.getFansGoods().get(0).getTitle());
        assertEquals("联名徽章", page.getIpGoods().get(0).getGoods().get(0).getTitle());
        // A second star's page carries its own name, showing the page follows the star asked for.
        assertEquals("周一然", page("1002").getStarName());
    }

    /** type 1: other goods, 2: missed goods (the presenter's TYPE_OTHER_GOODS, TYPE_MISSED_GOODS). */
    private GoodsListResp list(int type, int pageNo) throws InterruptedException {
        // Every list call asks star 1001 for page pageNo with 3 goods per page.
        GoodsListResp[] got = {null};
        new StarGoodsPagePresenter().getGoodsList(type, "1001", pageNo, 3, new StarGoodsPagePresenter.OnGoodsListResponseListener() {
            @Override
            public void returnGoodsListSuccess(GoodsListResp data) {
                got[0] = data;
            }

            @Override
            public void returnGoodsListFailed(String errorMessage) {
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theStarsOtherAndMissedGoodsComePageByPage() throws Exception {
        // With 3 per page, page 1 is full and more follow.
        GoodsListResp first = list(1, 1);
        assertEquals(3, first.getGoods().size());
        assertTrue(first.hasNext());
        GoodsListResp last = list(1, 2);
        // Page 2 starts at the fourth of the other goods and is the last page.
        assertEquals("林夏应援 4", last.getGoods().get(0).getTitle());
        assertFalse(last.hasNext());
        assertEquals("林夏生日限定", list(2, 1).getGoods().get(0).getTitle());
    }
}
