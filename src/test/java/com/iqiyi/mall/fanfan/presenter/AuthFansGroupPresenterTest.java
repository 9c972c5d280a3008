package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AuthDesignerReq;
import com.iqiyi.mall.fanfan.beans.AuthFansGroupReq;
import com.iqiyi.mall.fanfan.listener.UploadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: fan-station application and designer application (outcome through onUploadFinished). */
@RunWith(RobolectricTestRunner.class)
public class AuthFansGroupPresenterTest extends FanApiTestBase {

    private final Object[] finished = new Object[2];

    private final UploadView view = (UploadView) java.lang.reflect.Proxy.newProxyInstance(UploadView.class.getClassLoader(),
            new Class<?>[]{UploadView.class}, (proxy, m, args) -> {
                if (m.getName().equals("onUploadFinished")) {
                    finished[0] = args[0];
                    finished[1] = args[1];
                }
                return null;
            });

    @Test
    public void fanStationApplicationGetsAGroupIdAndOneWithoutNameIsRefused() throws Exception {
        AuthFansGroupReq req = new AuthFansGroupReq();
        req.name = "Lin Xia Bar";
        req.idolName = "Lin Xia";
        new AuthFansGroupPresenter(RuntimeEnvironment.getApplication(), view).authFansGroup(req);
        await(() -> finished[0] != null);
        assertEquals(true, finished[0]);
        assertTrue(((String) finished[1]).startsWith("G"));

        finished[0] = null;
        new AuthFansGroupPresenter(RuntimeEnvironment.getApplication(), view).authFansGroup(new AuthFansGroupReq());
        await(() -> finished[0] != null);
        assertEquals(false, finished[0]);
        assertEquals("the fan station needs a name", finished[1]);
    }

    @Test
    public void designerApplicationIsSent() throws Exception {
        AuthDesignerReq req = new AuthDesignerReq();
        req.name = "Studio";
        req.contact = "13800000000";
        new AuthDesignerPresenter(RuntimeEnvironment.getApplication(), view).authFansGroup(req);
        await(() -> finished[0] != null);
        assertEquals(true, finished[0]);
        assertEquals("Studio", server.fan().table("designerApplications").get(0).getAsJsonObject().get("name").getAsString());
    }
}
