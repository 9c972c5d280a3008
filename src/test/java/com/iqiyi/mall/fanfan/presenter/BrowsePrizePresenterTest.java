/*
 * Posts an award with one picture to schedule s-prize through UploadMatterPresenter, waiting on
 * the proxied view's onUploadFinished. It then browses that schedule with BrowsePrizePresenter and
 * checks that the award's name and picture URL come back.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeRsp;
import com.iqiyi.mall.fanfan.listener.UploadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job: prize viewer (an award posted to a schedule, with its picture, is browsed there). */
@RunWith(RobolectricTestRunner.class)
public class BrowsePrizePresenterTest extends FanApiTestBase {

    @Test
    public void aPostedAwardIsBrowsedOnItsSchedule() throws Exception {
        // Set from onUploadFinished's first argument; the await below only ends once that is true.
        boolean[] posted = {false};
        UploadView view = (UploadView) java.lang.reflect.Proxy.newProxyInstance(UploadView.class.getClassLoader(),
                new Class<?>[]{UploadView.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onUploadFinished")) {
                        posted[0] = (Boolean) args[0];
                    }
                    return null;
                });
        // A resource of type "1" carrying only a URL, which later comes back as the award
        // content's uri.
        AddContentReq.ResourceBean picture = new AddContentReq.ResourceBean();
        picture.type = "1";
        picture.url = "http://127.0.0.1/files/award.jpg";
        List<AddContentReq.ResourceBean> res = new ArrayList<>();
        res.add(picture);
        // The category passed is "4"; no attachment is given as the last argument.
        new UploadMatterPresenter(view, RuntimeEnvironment.getApplication()).addContent("1001", "s-prize", "4", "年度应援奖", res, null);
        await(() -> posted[0]);

        BrowsePrizeRsp[] got = {null};
        BrowseConentReq req = new BrowseConentReq();
        req.scheduleId = "s-prize";
        new BrowsePrizePresenter().browsePrize(req, new BrowsePrizePresenter.BrowsePrizeListener() {
            @Override
            public void returnBrowsePrizeSuccess(BrowsePrizeRsp data) {
                got[0] = data;
            }

            @Override
            public void returnBrowsePrizeFailed(String msg) {
            }
        });
        // Only the success listener fills got, so a failed browse leaves the await waiting.
        await(() -> got[0] != null);
        assertEquals(1, got[0].awards.size());
        // The award's name is the title passed to addContent, and its first content uri is the
        // picture URL sent.
        assertEquals("年度应援奖", got[0].awards.get(0).name);
        assertEquals("http://127.0.0.1/files/award.jpg", got[0].awards.get(0).content.get(0).uri);
    }
}
