/*
 * Reads the notices list through MessageCenterPresenter, first signed out and then with an auth
 * cookie set, page "0" and page "1". The cookie is cleared in a finally block so that later tests
 * start signed out.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.listener.ResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: message centre (the notices list and the likes-of-mine list): a signed-in user's own, page by page. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterPresenterTest extends FanApiTestBase {

    /**
     * Fresh result array per call; slot 1 must be an empty string and slot 2 holds the notices.
     */
    private static MsgCenterBean notices(String pageNo) throws InterruptedException {
        Object[] last = new Object[4];
        new MessageCenterPresenter(resultView(ResultView.class, last)).getMsgCenterNoticeInfo(pageNo);
        await(() -> last[0] != null);
        assertEquals("", last[1]);
        return (MsgCenterBean) last[2];
    }

    @Test
    public void noticesComeToTheSignedInUserByPage() throws Exception {
        assertTrue(notices("0").message.isEmpty()); // signed out: none
        // Any non-empty cookie value signs the user in for the requests that follow.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-notices");
        try {
            MsgCenterBean first = notices("0");
            assertTrue(!first.message.isEmpty());
            assertEquals("2", first.message.get(0).category);
            assertTrue(first.message.size() < Integer.parseInt(first.pageSize)); // one page holds them all
            // Page numbering starts at "0", so page "1" is past the single full page and is empty.
            assertTrue(notices("1").message.isEmpty());
        } finally {
            UserInfoGetter.getInstance().clear();
        }
    }
}
