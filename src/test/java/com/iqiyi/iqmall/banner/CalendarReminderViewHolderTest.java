package com.iqiyi.iqmall.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.iqiyi.iqmall.activity.ProductDetailActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.util.CalendarNoticerTest;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: calendar reminder on a pre-sale product. Before the deposit window opens, the product page
 * shows the window and offers "remind me": a tap writes the event to the device's calendar (3 minutes
 * ahead) and offers to cancel; a second tap removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderViewHolderTest extends FanApiTestBase {
    private ActivityController<ProductDetailActivity> product;

    @After
    public void close() {
        if (product != null) product.destroy();
    }

    @Test
    public void remindMeWritesTheDepositStartToTheCalendarAndCancelRemovesIt() throws Exception {
        CalendarNoticerTest.DeviceCalendar calendar = Robolectric.setupContentProvider(CalendarNoticerTest.DeviceCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{bizId:'105',bizParams:{item:'2003'}}", Target.class));
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        product = Robolectric.buildActivity(ProductDetailActivity.class, opened[0]).setup();
        RecyclerView list = product.get().findViewById(R.id.mRV);
        await(() -> list.getAdapter().getItemCount() > 1);
        await(() -> list.findViewHolderForAdapterPosition(1) != null); // the page's own layout shows the row
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;  // the goods' info row
        TextView window = row.findViewById(R.id.tv_pay_time);
        assertEquals("定金时间 " + CalendarUtil.formatTimeStamp(1893456000000L, "yyyy.MM.dd HH:mm")
                + " - " + CalendarUtil.formatTimeStamp(1893542400000L, "yyyy.MM.dd HH:mm"), window.getText().toString());
        TextView remind = row.findViewById(R.id.tv_calendar_reminder);
        assertEquals("提醒我", remind.getText().toString());

        remind.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("签名专辑预售", calendar.tables.get("events").get(0).getAsString("title"));
        assertEquals(1893456000000L, (long) calendar.tables.get("events").get(0).getAsLong("dtstart"));
        assertEquals(3L, (long) calendar.tables.get("reminders").get(0).getAsLong("minutes"));
        assertEquals("取消提醒", remind.getText().toString());

        remind.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calendar.tables.get("events").isEmpty());
        assertEquals("提醒我", remind.getText().toString());
    }
}
