/*
 * Checks StarNewsRepository's two fetches against the base class's server. For star 1001 the news
 * LiveData carries updates "3" and category "4", and the update-time LiveData carries a timestamp
 * string. For star 1003, which has no news, the LiveData emits null. Each LiveData gets an
 * observeForever observer so that it is active without a lifecycle owner.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.LiveData;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: star news (the digest the news page shows, and its update time). */
@RunWith(RobolectricTestRunner.class)
public class StarNewsRepositoryTest extends FanApiTestBase {

    @Test
    public void newsOfAStarComeBackAndAStarWithoutNewsGivesNull() throws Exception {
        LiveData<StarNewsBean> news = StarNewsRepository.fetchStarNews("1001");
        news.observeForever(n -> { });
        await(() -> news.getValue() != null);
        assertEquals("3", news.getValue().getUpdates());
        assertEquals("4", news.getValue().getCategory());

        LiveData<StarNewsBean.NewsUpdateTimeBeans> time = StarNewsRepository.fetchNewsUpdateTime("1001");
        time.observeForever(t -> { });
        await(() -> time.getValue() != null);
        assertEquals("1765700000000", time.getValue().getUpdate());

        // getValue() is null both before and after a null emission, so this flag tells a delivered
        // null apart from nothing yet.
        Object[] seen = {false};
        LiveData<StarNewsBean> none = StarNewsRepository.fetchStarNews("1003");
        none.observeForever(n -> seen[0] = true);
        await(() -> (Boolean) seen[0]);
        assertNull(none.getValue());
    }
}
