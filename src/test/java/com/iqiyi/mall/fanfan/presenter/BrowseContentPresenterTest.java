/*
 * Posts a content for schedule s1 straight through the API, browses that schedule's contents with
 * BrowseContentPresenter, likes the content with ContentLikePresenter, then reads the stats. A
 * like on an unknown id must fail with the server's message. BrowseContentPresenter reports
 * through the resultView built over the last array, which the test reads as type, code and data.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentRsp;
import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job: content viewer (a schedule's contents, their stats, a like). */
@RunWith(RobolectricTestRunner.class)
public class BrowseContentPresenterTest extends FanApiTestBase {

    @Test
    public void aPostedContentIsBrowsedCountedAndLiked() throws Exception {
        AddContentReq add = new AddContentReq();
        add.category = "1003";
        add.starId = "1001";
        add.scheduleId = "s1";
        add.desc = "great show";
        // Run synchronously on the test thread, so the content exists before any browse starts.
        FFNetApiManager.getInstance().getApi(FFNetApi.class).addContent(add).execute();

        // The test reads slot 0 as the request type, slot 1 as the code string and slot 2 as the
        // response data.
        Object[] last = new Object[4];
        BrowseContentPresenter presenter = new BrowseContentPresenter(resultView(ResultView.class, last));
        BrowseConentReq req = new BrowseConentReq();
        req.scheduleId = "s1";
        presenter.browseContent(req);
        await(() -> last[0] != null);
        assertEquals(BrowseContentPresenter.TYPE_CONTENT, last[0]);
        // An empty code string goes with a successful browse here.
        assertEquals("", last[1]);
        BrowseConentRsp rsp = (BrowseConentRsp) last[2];
        assertEquals(1, rsp.contents.size());
        assertEquals("great show", rsp.contents.get(0).text);

        String id = rsp.contents.get(0).id;
        ContentLikeReq like = new ContentLikeReq();
        like.contentId = id;
        like.status = "1";
        // Null means the like has not answered yet; either listener method ends the wait.
        Boolean[] liked = {null};
        new ContentLikePresenter().contentLike(like, new ContentLikePresenter.ContentLikeListener() {
            @Override
            public void returnContentLikeSuccess(boolean isSuccess) {
                liked[0] = isSuccess;
            }

            @Override
            public void returnContentLikeFailed(String msg) {
                liked[0] = false;
            }
        });
        await(() -> liked[0] != null);
        assertEquals(Boolean.TRUE, liked[0]);

        // Reset so the await below waits for the stats answer, not the earlier browse one.
        last[0] = null;
        presenter.getContentStats("s1", "1001");
        await(() -> last[0] != null);
        assertEquals(BrowseContentPresenter.TYPE_STATS, last[0]);
        // After the one posted content and one like, the first stats entry reads "1".
        assertEquals("1", ((List<?>) last[2]).get(0));

        // Reuses the like request with an id no content has, so the failure branch must fire with
        // its message.
        like.contentId = "missing";
        Object[] failed = {null};
        new ContentLikePresenter().contentLike(like, new ContentLikePresenter.ContentLikeListener() {
            @Override
            public void returnContentLikeSuccess(boolean isSuccess) {
                failed[0] = "liked";
            }

            @Override
            public void returnContentLikeFailed(String msg) {
                failed[0] = msg;
            }
        });
        await(() -> failed[0] != null);
        assertEquals("no such content", failed[0]);
    }
}
