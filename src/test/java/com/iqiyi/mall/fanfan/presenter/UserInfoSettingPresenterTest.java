/*
 * Binds a Weibo account through UserInfoSettingPresenter, then fetches the bind info and checks
 * that it reads back as bound with the same account id. The anonymous BindView2 writes each
 * callback's value into a shared two-slot array, and the test waits on each slot in turn. The bind
 * must finish before the fetch so that the read-back reflects it.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.listener.BindView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: settings, Weibo binding (the Weibo account signed in to is bound, and the bind state reads back). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingPresenterTest extends FanApiTestBase {

    @Test
    public void aBoundWeiboAccountReadsBackAsBound() throws Exception {
        // Slot 0 takes the bind result as a Boolean and slot 1 the loaded BindInfo. The array lets
        // the anonymous listener hand values back to the test method.
        Object[] got = new Object[2];
        UserInfoSettingPresenter presenter = new UserInfoSettingPresenter(new BindView2() {
            @Override
            public void onBindInfoLoaded(BindInfo value) {
                got[1] = value;
            }

            @Override
            public void onBindResult(boolean result, String msg) {
                got[0] = result;
            }
        });
        // The second argument is the id that is checked in info.weibo.weiboId at the end.
        presenter.bindThirdPartAccountInfo("1", "wb-42", "token", "refresh", "1800000000");
        await(() -> got[0] != null);
        assertTrue((Boolean) got[0]);
        // Called only after the bind result has arrived, so the fetched info already includes the
        // bind.
        presenter.fetchBindInfo();
        await(() -> got[1] != null);
        BindInfo info = (BindInfo) got[1];
        assertEquals("1", info.weibo.status);
        assertEquals("wb-42", info.weibo.weiboId);
    }
}
