package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.listener.ResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: message centre (the notices list and the likes-of-mine list). */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterPresenterTest extends FanApiTestBase {

    @Test
    public void noticesAndMineListsComeFromTheirOwnEndpoints() throws Exception {
        Object[] last = new Object[4];
        MessageCenterPresenter presenter = new MessageCenterPresenter(resultView(ResultView.class, last));
        presenter.getMsgCenterNoticeInfo("1");
        await(() -> last[0] != null);
        assertEquals("", last[1]);
        MsgCenterBean notices = (MsgCenterBean) last[2];
        assertEquals(1, notices.message.size());
        assertEquals("2", notices.message.get(0).category);

        last[0] = null;
        presenter.getMsgCenterMineInfo("1");
        await(() -> last[0] != null);
        assertEquals("1", ((MsgCenterBean) last[2]).message.get(0).category);
    }
}
