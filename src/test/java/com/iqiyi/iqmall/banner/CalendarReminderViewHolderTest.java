package com.iqiyi.iqmall.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import launcher.Launch;

/**
 * Job: calendar reminder on a pre-sale product, by taps on the launcher's phone. Before the deposit window opens,
 * the product page (the presale good's link) shows the window and offers "remind me": a tap, the calendar allowed in
 * the phone's dialog, writes the event to the phone's calendar (3 minutes ahead) and offers to cancel; a second tap
 * removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderViewHolderTest extends FanApiTestBase {

    private static View shown(String text) {
        return Launch.find(null, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The phone's calendar's events, as "title@dtstart". */
    private static String events() {
        StringBuilder events = new StringBuilder();
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null)) {
            while (rows.moveToNext()) {
                events.append(rows.getString(rows.getColumnIndex("title"))).append('@').append(rows.getLong(rows.getColumnIndex("dtstart")));
            }
        }
        return events.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void remindMeAllowedWritesTheDepositStartToThePhonesCalendarAndCancelRemovesIt() throws Exception {
        String link = "imall://app.example/fanfan?target=" + URLEncoder.encode("{\"bizId\":\"105\",\"bizParams\":{\"item\":\"2003\"}}", "UTF-8");
        signInSdkAsTheAppStarts();
        Launch.run(link, 4, "click:tv_cancel", "clicktext:提醒我", "clicktext:允许", "wait:1");

        assertTrue(shown("定金时间 " + CalendarUtil.formatTimeStamp(1893456000000L, "yyyy.MM.dd HH:mm")
                + " - " + CalendarUtil.formatTimeStamp(1893542400000L, "yyyy.MM.dd HH:mm")).isShown());
        assertEquals("设置成功，将在开售前3分钟提醒哦", toast());
        assertEquals("签名专辑预售@1893456000000", events());
        try (Cursor reminder = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/reminders"), null, null, null, null)) {
            reminder.moveToFirst();
            assertEquals(3, reminder.getInt(reminder.getColumnIndex("minutes")));
        }

        Launch.tap(shown("取消提醒"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", events());
        assertEquals("开售提醒已取消，可能会错过哦", toast());
        assertTrue(shown("提醒我").isShown());
    }
}
