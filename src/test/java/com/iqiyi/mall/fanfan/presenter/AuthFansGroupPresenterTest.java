/*
 * Sends two applications that each lack something the server requires: a fan-station request with
 * no fields set, then a designer request with only a name. Both must come back through the proxied
 * UploadView's onUploadFinished with false and the server's reason.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AuthDesignerReq;
import com.iqiyi.mall.fanfan.beans.AuthFansGroupReq;
import com.iqiyi.mall.fanfan.listener.UploadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the fan-station and designer applications (the jobs run in FFAuthFillInActivityTest and
 * FFDesignerAuthFillInActivityTest): one short of what the server needs is refused with its reason
 * through onUploadFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthFansGroupPresenterTest extends FanApiTestBase {

    /**
     * Slot 0 holds the success flag and slot 1 the message from the last onUploadFinished call.
     */
    private final Object[] finished = new Object[2];

    /**
     * A dynamic proxy stands in for the view; only onUploadFinished is recorded and every call
     * returns null.
     */
    private final UploadView view = (UploadView) java.lang.reflect.Proxy.newProxyInstance(UploadView.class.getClassLoader(),
            new Class<?>[]{UploadView.class}, (proxy, m, args) -> {
                if (m.getName().equals("onUploadFinished")) {
                    finished[0] = args[0];
                    finished[1] = args[1];
                }
                return null;
            });

    @Test
    public void applicationsShortOfWhatTheServerNeedsAreRefused() throws Exception {
        new AuthFansGroupPresenter(RuntimeEnvironment.getApplication(), view).authFansGroup(new AuthFansGroupReq());
        await(() -> finished[0] != null);
        assertEquals(false, finished[0]);
        assertEquals("the fan station needs a name", finished[1]);

        // Cleared so the next await waits for the designer call's own result instead of seeing the
        // first one.
        finished[0] = null;
        AuthDesignerReq req = new AuthDesignerReq();
        req.name = "Studio";
        // Name set but no contact, so the server refuses it for the contact.
        new AuthDesignerPresenter(RuntimeEnvironment.getApplication(), view).authFansGroup(req);
        await(() -> finished[0] != null);
        assertEquals(false, finished[0]);
        assertEquals("name and contact are required", finished[1]);
    }
}
