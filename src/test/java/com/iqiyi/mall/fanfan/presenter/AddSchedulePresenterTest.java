/*
 * Adds a schedule through AddSchedulePresenter, adds the same slot again, reads the star's list
 * for that day through ScheduleListPresenter, then deletes the schedule and checks the server's
 * schedules table. Each presenter call reports to a listener that fills an AtomicReference. The
 * test hands await a condition on that reference before it asserts anything, so every step runs
 * only after the previous call has answered. The second add and the list both rely on the id from
 * the first add.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.DeleteScheduleReq;
import com.iqiyi.mall.fanfan.beans.ScheduleEntity;
import com.iqiyi.mall.fanfan.beans.ScheduleListReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Job: add a schedule (and see it in the star's timeline, then delete it). */
@RunWith(RobolectricTestRunner.class)
public class AddSchedulePresenterTest extends FanApiTestBase {

    /** As the add-time page sends it: date and dateTime both in epoch seconds. */
    private AddScheduleReq req(int hour, int minute) {
        // Every call with the same hour and minute builds an identical request, which is how the
        // second add in the test hits the same slot.
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1001";
        req.type = "2";
        req.name = "Concert";
        // The offset is added to the day's start in seconds; for req(19, 30) it is 19*3600 + 30*60
        // = 70200, i.e. 19:30 on that day.
        req.date = String.valueOf(Long.parseLong(CalendarUtil.getTimeStamp(2026, 12, 24)) + hour * 3600 + minute * 60);
        req.dateTime = req.date;
        req.location = "Beijing";
        return req;
    }

    /**
     * Returns the success response and fails the test if the presenter reported a failure instead.
     */
    private AddScheduleRsp add(AddScheduleReq req) throws InterruptedException {
        AtomicReference<AddScheduleRsp> rsp = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        new AddSchedulePresenter().addSchedule(req, new AddSchedulePresenter.AddScheduleListener() {
            @Override
            public void addScheduleSuccess(AddScheduleRsp r) {
                rsp.set(r);
            }

            @Override
            public void addScheduleFailed(String msg) {
                failed.set(msg);
            }
        });
        // Either listener ends the wait, so a failure is caught by the next assert rather than
        // hanging.
        await(() -> rsp.get() != null || failed.get() != null);
        assertNull(failed.get());
        return rsp.get();
    }

    @Test
    public void addedScheduleIsListedAndATimeClashComesBackAsConflict() throws Exception {
        AddScheduleRsp first = add(req(19, 30));
        assertNotNull(first.scheduleId);

        // The same star, day and time as the first add: the response carries no id and lists the
        // one clashing schedule by name.
        AddScheduleRsp clash = add(req(19, 30));
        assertNull(clash.scheduleId);
        assertEquals(1, clash.conflict.size());
        assertEquals("Concert", clash.conflict.get(0).name);

        AtomicReference<ScheduleEntity> list = new AtomicReference<>();
        ScheduleListReq listReq = new ScheduleListReq();
        listReq.starId = "1001";
        listReq.date = CalendarUtil.getTimeStamp(2026, 12, 24); // the star's schedules around that day
        new ScheduleListPresenter().getScheduleList(listReq, new ScheduleListPresenter.ScheduleListener() {
            @Override
            public void returnScheduleListSuccess(ScheduleEntity entity) {
                list.set(entity);
            }

            @Override
            public void returnScheduleListFailed() {
            }
        });
        await(() -> list.get() != null);
        list.get().schedule.removeIf(s -> !first.scheduleId.equals(s.id)); // other tests' schedules of the star aside
        assertEquals(1, list.get().schedule.size());
        // The epoch-seconds date sent at add time comes back formatted as a calendar date and a
        // clock time.
        assertEquals("2026-12-24", list.get().schedule.get(0).getDate());
        assertEquals("19:30", list.get().schedule.get(0).getTime());

        // Null until a listener answers; true on success, false on failure, so the await ends
        // either way.
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        DeleteScheduleReq del = new DeleteScheduleReq();
        del.id = first.scheduleId;
        new AddSchedulePresenter().deleteSchedule(del, new AddSchedulePresenter.DeleteScheduleListener() {
            @Override
            public void deleteScheduleSuccess() {
                deleted.set(true);
            }

            @Override
            public void deleteScheduleFailed(String msg) {
                deleted.set(false);
            }
        });
        await(() -> deleted.get() != null);
        assertTrue(deleted.get());
        // After the delete, no row left in the server's schedules table may carry the first
        // schedule's id.
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            assertTrue(!first.scheduleId.equals(e.getAsJsonObject().get("id").getAsString()));
        }
    }
}
