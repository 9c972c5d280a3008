package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: fan quiz (a star's fans-group rules; a rule met through the Weibo check shows as passed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFBaseApplication.class)
public class FansAuthPresenterTest extends FanApiTestBase {

    private final Object[] last = new Object[4];
    private final FansAuthPresenter presenter = new FansAuthPresenter(resultView(ResultView.class, last));

    private FansAuthRuleBean rules(String starId) throws InterruptedException {
        last[0] = null;
        presenter.getFansGroupAuthRule(starId);
        await(() -> last[0] != null);
        return (FansAuthRuleBean) last[2];
    }

    @Test
    public void aMetRuleShowsAsPassedAndAnUnknownStarHasNoRules() throws Exception {
        FansAuthRuleBean before = rules("1001");
        assertEquals("夏天", before.fansGroupName);
        assertEquals("0", before.authRules.get(0).status);

        last[0] = null;
        presenter.updateFansGroupAuthRuleState("1001", "2");
        await(() -> last[0] != null);
        assertEquals(FansAuthPresenter.TYPE_UPDATE_RULE_STATUS, last[0]);
        assertTrue(ApiErrorUtil.isSuccess((String) last[1]));

        FansAuthRuleBean after = rules("1001");
        assertEquals("1", after.authRules.get(0).status);
        assertEquals("0", after.authRules.get(1).status);

        assertNull(rules("9999"));
    }
}
