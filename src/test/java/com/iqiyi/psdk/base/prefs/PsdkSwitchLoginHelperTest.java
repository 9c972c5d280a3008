/*
 * Saves login records through PsdkSwitchLoginHelper and reads them back with loadRecords. The
 * checks cover three rules: the list is capped at three, a uid saved again keeps one entry holding
 * its newest token, and when a fourth uid arrives the earliest-saved uid that was never re-saved
 * is the one dropped.
 */
package com.iqiyi.psdk.base.prefs;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.bean.LoginInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The accounts the account switch offers: kept across starts, at most three, the oldest added
 * one dropped for a fourth, and an account that logs in again replaced rather than listed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkSwitchLoginHelperTest {

    /**
     * The SDK is started with a default config before any record is saved.
     */
    @Before
    public void setUp() {
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder().build(), null, true);
    }

    /**
     * No login status is set here; a record needs only the uid and name.
     */
    private static UserInfo user(String uid) {
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId(uid);
        response.uname = "user" + uid;
        UserInfo info = new UserInfo();
        info.setLoginResponse(response);
        return info;
    }

    @Test
    public void keepsThreeAccountsDroppingTheOldestAndNeverTwice() throws Exception {
        PsdkSwitchLoginHelper.Companion.saveLoginRecord(user("1"), "t1", 0L, false);
        // The short sleeps give each save a later time, so an oldest-first drop has distinct times
        // to order by.
        Thread.sleep(5);
        PsdkSwitchLoginHelper.Companion.saveLoginRecord(user("2"), "t2", 0L, false);
        Thread.sleep(5);
        PsdkSwitchLoginHelper.Companion.saveLoginRecord(user("3"), "t3", 0L, false);
        Thread.sleep(5);
        // Saving uid 2 again with a new token must leave three records, with one entry for uid 2
        // that now holds t2b.
        PsdkSwitchLoginHelper.Companion.saveLoginRecord(user("2"), "t2b", 0L, false);
        List<LoginInfoBean> records = PsdkSwitchLoginHelper.Companion.loadRecords();
        assertEquals(3, records.size());
        assertEquals(1, records.stream().filter(r -> "2".equals(r.getUserId())).count());
        assertEquals("t2b", records.stream().filter(r -> "2".equals(r.getUserId())).findFirst().get().getUserToken());

        Thread.sleep(5);
        // A fourth uid pushes the count past three: uid 1, saved first and never re-saved, must
        // go, while uid 2 survives because it was saved again after uid 3.
        PsdkSwitchLoginHelper.Companion.saveLoginRecord(user("4"), "t4", 0L, false);
        records = PsdkSwitchLoginHelper.Companion.loadRecords();
        assertEquals(3, records.size());
        assertEquals(0, records.stream().filter(r -> "1".equals(r.getUserId())).count());
        assertEquals(1, records.stream().filter(r -> "4".equals(r.getUserId())).count());
    }
}
