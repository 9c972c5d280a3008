package com.iqiyi.mall.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job: calendar reminder (an event with its alert is written to the device's calendar). */
@RunWith(RobolectricTestRunner.class)
public class CalendarNoticerTest {

    /** The device's calendar (calendars, events, reminders), each row kept as it was inserted with an _id. */
    public static class DeviceCalendar extends ContentProvider {
        public final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<ContentValues> rows = table(uri);
            Set<String> columns = new LinkedHashSet<>();
            columns.add("_id");
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                List<Object> values = new ArrayList<>();
                for (String column : columns) {
                    values.add(row.get(column));
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }

        /** Deletes the row whose id ends the uri (events/7). */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String id = uri.getLastPathSegment();
            return table(uri).removeIf(row -> id.equals(row.getAsString("_id"))) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void theEventAndItsAlertAreWrittenToTheCalendar() {
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CalendarNoticer.NoticeConfig config = new CalendarNoticer.NoticeConfig();
        config.title = "林夏生日会";
        config.starttime = 1800000000000L;
        config.remindersMins = 30;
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

        assertEquals(0, result[0]);
        ContentValues event = calendar.tables.get("events").get(0);
        assertEquals("林夏生日会", event.getAsString("title"));
        assertEquals(1800000000000L + 30 * 60 * 1000L, (long) event.getAsLong("dtend"));
        assertEquals(30L, (long) calendar.tables.get("reminders").get(0).getAsLong("minutes"));
    }
}
