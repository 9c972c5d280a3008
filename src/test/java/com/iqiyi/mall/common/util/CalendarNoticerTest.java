/*
 * Installs testing.Calendar, whose tables record the rows written to the calendar. It then grants
 * calendar access and calls CalendarNoticer.doAddNotice with a title, a start time and a reminder
 * lead, and reads back the event and reminder rows it wrote.
 */
package com.iqiyi.mall.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: calendar reminder (an event with its alert is written to the device's calendar). */
@RunWith(RobolectricTestRunner.class)
public class CalendarNoticerTest {

    @Test
    public void theEventAndItsAlertAreWrittenToTheCalendar() {
        testing.Calendar calendar = testing.Calendar.install();
        // Granted before the call, since writing to the calendar provider requires these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CalendarNoticer.NoticeConfig config = new CalendarNoticer.NoticeConfig();
        config.title = "林夏生日会";
        config.starttime = 1800000000000L;
        config.remindersMins = 30;
        // Starts at -1 so that a callback which never ran fails the check for 0; onFailed stores
        // its errCode instead.
        int[] result = {-1};
        CalendarNoticer.doAddNotice(activity, config, new CalendarNoticer.INoticeCallback() {
            @Override
            public void onSuccess() {
                result[0] = 0;
            }

            @Override
            public void onFailed(int errCode) {
                result[0] = errCode;
            }
        });

        // Checked right after doAddNotice returns, with nothing waited on, so the callback must
        // have run during the call.
        assertEquals(0, result[0]);
        ContentValues event = calendar.tables.get("events").get(0);
        assertEquals("林夏生日会", event.getAsString("title"));
        // dtend is starttime plus 30 minutes: 1800000000000 + 30·60·1000 = 1800001800000 ms.
        assertEquals(1800000000000L + 30 * 60 * 1000L, (long) event.getAsLong("dtend"));
        // The reminder row's minutes must equal remindersMins, 30.
        assertEquals(30L, (long) calendar.tables.get("reminders").get(0).getAsLong("minutes"));
    }
}
