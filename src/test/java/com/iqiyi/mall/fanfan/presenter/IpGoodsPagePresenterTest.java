/*
 * Fetches an IP's goods through IpGoodsPagePresenter for page 1 and page 2. Page 1 holds 10 goods
 * and has a next page. Page 2 holds the remaining 2, which start at item 11, and ends paging.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.IpGoodsResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: IP goods (an IP's goods page by page; the last page ends paging). */
@RunWith(RobolectricTestRunner.class)
public class IpGoodsPagePresenterTest extends FanApiTestBase {

    /**
     * Only the success listener fills got, so a failed page leaves the await waiting.
     */
    private IpGoodsResp page(int no) throws InterruptedException {
        IpGoodsResp[] got = {null};
        new IpGoodsPagePresenter().getIpGoodsPageIndex("ip1", no, new IpGoodsPagePresenter.OnPageDataResponseListener() {
            @Override
            public void returnPageDataSuccess(IpGoodsResp data) {
                got[0] = data;
            }

            @Override
            public void returnPageDataFailed(String errorMessage) {
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theGoodsComePageByPageUntilTheLast() throws Exception {
        IpGoodsResp first = page(1);
        assertEquals("星河乐队", first.getTitle());
        assertEquals("星河联名卫衣", first.getRecommendation().getTitle());
        assertEquals(10, first.getGoods().size());
        assertTrue(first.hasNext());
        IpGoodsResp second = page(2);
        assertEquals(2, second.getGoods().size());
        // With 10 goods on page 1, page 2 begins with item 11 of the 12.
        assertEquals("星河周边 11", second.getGoods().get(0).getTitle());
        assertFalse(second.hasNext());
    }
}
