/*
 * Adds and removes reminder events through the Android calendar content provider. doAddNotice and
 * doDeleteNotice validate the NoticeConfig, then chain permission requests through the shared
 * static presenter: WRITE_CALENDAR first, then READ_CALENDAR once that is granted, and the READ
 * grant triggers the insert or delete. An insert reuses the first calendar the provider lists or
 * creates a local one, writes the event, then attaches an alert reminder, and each later failing
 * step reports its own ERR_CODE value to INoticeCallback. Lookup and deletion match events by
 * exact title and start time across all calendars. On vivo and OPPO devices an unreadable calendar
 * list is treated as a missing permission.
 */
package com.iqiyi.mall.common.util;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.ActivityCompat;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.permission.CheckPermissionPresenter;
import com.iqiyi.mall.common.permission.ICheckPermissionView;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarNoticer {

    /**
     * Distinct bit values; each onFailed call in this class passes exactly one of them, never a
     * combination.
     */
    public static int ERR_CODE_0x0001 = 0x0001;             //参数不合法
    public static int ERR_CODE_0x0002 = 0x0002;             //账户创建失败
    public static int ERR_CODE_0x0004 = 0x0004;             //事件创建失败
    public static int ERR_CODE_0x0008 = 0x0008;             //提醒创建失败
    public static int ERR_CODE_0x0010 = 0x0010;             //插入事件异常
    public static int ERR_CODE_0x0020 = 0x0020;             //参数为空或查询事件失败
    public static int ERR_CODE_0x0040 = 0x0040;             //删除事件失败
    public static int ERR_CODE_0x0080 = 0x0080;             //日历读失败


    /**
     * The events URI is queried with no selection, so lookups scan events from every calendar, not
     * only the one created here.
     */
    private static String CALENDAR_URL = "content://com.android.calendar/calendars";    //查询账户
    private static String CALENDAR_EVENT_URL = "content://com.android.calendar/events"; //查询事件
    private static String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders"; // 提醒事件的URL

    /**
     * Name, owner and display name given to the local calendar that addCalendarAccount creates.
     */
    private static String CALENDARS_NAME = "fanfan";
    private static String CALENDARS_ACCOUNT_NAME = "calendar@mall.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.fanfan";
    private static String CALENDARS_DISPLAY_NAME = "饭饭星球";


    /**
     * 任务/活动 提醒外部接口
     */
    public static class NoticeConfig {
        /**
         * Must be non-empty for doAddNotice and doDeleteNotice, and lookups compare it with
         * String.equals.
         */
        public String title;
        public String description;

        //时间均为毫秒，系统函数获取
        public long starttime;
        /**
         * Zero lets insertCalendarEvent set it to starttime plus 30 minutes; a zero starttime is
         * rejected by the public entry points but replaced with the current time inside
         * insertCalendarEvent.
         */
        public long endtime;
        /**
         * Written unchanged as the reminder's MINUTES value, which the provider reads as minutes
         * before the start.
         */
        public long remindersMins;          //提前提醒的分钟数
    }

    /**
     * A denied permission only shows a toast, so neither method runs in that case;
     * insertCalendarEvent also returns false with no callback when its own arguments are invalid.
     */
    public interface INoticeCallback {
        /**
         * 设置提醒成功
         */
        void onSuccess();

        /**
         * 设置提醒失败
         *
         * @param errCode 错误码。参考 ERR_CODE_0x0001。
         */
        void onFailed(int errCode);
    }

    /**
     * Rejects a null context or config, an empty title or a zero start time with ERR_CODE_0x0001
     * before asking for any permission; for example a config titled "Sale" with starttime 0 fails
     * here, even though insertCalendarEvent could fill in the time.
     */
    public static void doAddNotice(final Activity context, final NoticeConfig noticeConfig, final INoticeCallback callback) {
        if (context == null || noticeConfig == null ||
                StringUtils.isEmpty(noticeConfig.title) || noticeConfig.starttime == 0) {
            if (callback != null) callback.onFailed(ERR_CODE_0x0001);
            return;
        }
        // Kept in the static field because the anonymous view needs it again to request
        // READ_CALENDAR after WRITE_CALENDAR is granted; a later add or delete call replaces it.
        checkPermissionPresenter = new CheckPermissionPresenter(context, new ICheckPermissionView() {
            @Override
            public void onPermissionGranted(String permission) {
                if (permission == Manifest.permission.READ_CALENDAR) {
                    // A false result reports ERR_CODE_0x0080 and skips the insert; on devices
                    // other than vivo and OPPO hasCalendarPermission returns true.
                    if (hasCalendarPermission(context)) {//注意场景一直拒绝再打开权限的情况
                        insertCalendarEvent(context, noticeConfig, callback);
                    } else {
                        if (callback != null) callback.onFailed(ERR_CODE_0x0080);
                    }
                } else if (permission == Manifest.permission.WRITE_CALENDAR) {
                    checkPermissionPresenter.checkPermission(Manifest.permission.READ_CALENDAR, 1001, "提醒我需要日历权限");
                }
            }

            @Override
            public void onPermissionDeniedTip(String permission, String desc) {
                ToastUtils.showText(context, "提醒我需要日历权限");
            }
        });
        // The chain always starts with WRITE_CALENDAR; both requests share request code 1001.
        checkPermissionPresenter.checkPermission(Manifest.permission.WRITE_CALENDAR, 1001, "提醒我需要日历权限");


    }

    /**
     * Shared by add and delete: starting a new call while an earlier chain is still waiting makes
     * the earlier view continue through the newer presenter.
     */
    public static CheckPermissionPresenter checkPermissionPresenter;

    /**
     * Same validation and permission chain as doAddNotice, but the READ grant goes straight to
     * deleteCalendarEvent without the vivo and OPPO account check.
     */
    public static void doDeleteNotice(final Activity context, final NoticeConfig noticeConfig, final INoticeCallback noticeCallback) {
        if (context == null || noticeConfig == null ||
                StringUtils.isEmpty(noticeConfig.title) || noticeConfig.starttime == 0) {
            if (noticeCallback != null) noticeCallback.onFailed(ERR_CODE_0x0001);
            return;
        }
        checkPermissionPresenter = new CheckPermissionPresenter(context, new ICheckPermissionView() {
            @Override
            public void onPermissionGranted(String permission) {
                if (permission == Manifest.permission.READ_CALENDAR) {
                    deleteCalendarEvent(context, noticeConfig, noticeCallback);
                } else if (permission == Manifest.permission.WRITE_CALENDAR) {
                    checkPermissionPresenter.checkPermission(Manifest.permission.READ_CALENDAR, 1001, "提醒我需要日历权限");
                }
            }

            @Override
            public void onPermissionDeniedTip(String permission, String desc) {
                ToastUtils.showText(context, "提醒我需要日历权限");
            }
        });
        checkPermissionPresenter.checkPermission(Manifest.permission.WRITE_CALENDAR, 1001, "提醒我需要日历权限");

    }

    /**
     * vivo、OPPO 机型需检查日历权限，未开启时引导用户去系统设置开启
     */
    public static boolean hasCalendarPermission(final Activity context) {
        // Only vivo and OPPO devices are checked; elsewhere this returns true without touching the
        // provider. There, an account query that yields -1, which also happens when the query
        // works but lists no calendars, returns false, and the settings dialog is shown only when
        // the system says no rationale should be displayed.
        if (DeviceUtil.isVivo() || DeviceUtil.isOppo()) {
            if (checkCalendarAccount(context) == -1) {//读取不到日历账户
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_CALENDAR)) {
                    FFSimpleDialog contactDialog = new FFSimpleDialog(context);
                    contactDialog.setContent("请在系统设置中开启\"日历\"访问权限");
                    contactDialog.setRightButton(context.getString(R.string.permission_setting));
                    contactDialog.setLeftButton(context.getString(R.string.cancel));
                    contactDialog.setTitle("日历权限被禁用");
                    contactDialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                        @Override
                        public void OnRightClick() {
                            // Opens this app's system details page, where the calendar permission
                            // can be switched on; the cancel button does nothing.
                            Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                            context.startActivity(intent);
                        }

                        @Override
                        public void OnLeftClick() {
                        }
                    });
                    contactDialog.show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 删除查询出来的对应的calendar
     */
    public static void deleteCalendarEvent(Context context, NoticeConfig noticeConfig, INoticeCallback callback) {
        // Scans every event the provider returns and deletes each whose title equals the config
        // title and whose DTSTART equals starttime exactly; zero matches still reports success.
        // Null arguments or a null cursor report ERR_CODE_0x0020.
        if (context == null || noticeConfig == null) {
            if (callback != null) callback.onFailed(ERR_CODE_0x0020);
            return;
        }
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null);
        try {
            if (eventCursor == null) { //查询返回空值并回调
                if (callback != null) callback.onFailed(ERR_CODE_0x0020);
                return;
            }
            if (eventCursor.getCount() > 0) {//遍历所有事件，找到title和开始时间相同的事件
                //如果有多个重复的事件都会一并删除
                eventCursor.moveToFirst();
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    // The title read here may be null, which equals treats as no match.
                    String title = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    long startTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    if (!TextUtils.isEmpty(noticeConfig.title) && noticeConfig.title.equals(title)) {

                        if (startTime == noticeConfig.starttime) {
                            int id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));//取得id
                            Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), id);
                            int rows = context.getContentResolver().delete(deleteUri, null, null);
                            // The first failed delete ends the scan; events already removed stay
                            // removed, and the finally block still closes the cursor.
                            if (rows == -1) {//删除失败
                                if (callback != null) callback.onFailed(ERR_CODE_0x0040);
                                return;
                            }
                        }
                    }
                }
            }
            if (callback != null)
                callback.onSuccess();
        } finally {
            if (eventCursor != null)
                eventCursor.close();
        }
    }

    public static boolean queryCalenderEvent(Context context, NoticeConfig noticeConfig) {
        // Answers whether an event with the same title and exact start time exists, stopping at
        // the first match; an empty config title never matches and a null cursor gives false.
        // Neither argument is null-checked, so both must be non-null.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null);
        if (eventCursor == null) return false;
        try {
            if (eventCursor.getCount() > 0) {
                eventCursor.moveToFirst();
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String title = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    long startTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    if (!TextUtils.isEmpty(noticeConfig.title) && noticeConfig.title.equals(title)) {
                        if (startTime == noticeConfig.starttime) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } finally {
            if (eventCursor != null)
                eventCursor.close();
        }
    }


    /**
     * 添加calendar 事件并提醒
     */
    public static boolean insertCalendarEvent(Context context, final NoticeConfig noticeConfig, INoticeCallback callback) {
        // Invalid arguments return false here without calling the callback; later failures call
        // onFailed with a step-specific code and return false.
        if (context == null || noticeConfig == null || TextUtils.isEmpty(noticeConfig.title)) return false;

        //检查是否有现有账户，存在则直接返回账户id，否则创建一个
        int calId = checkAndAddCalendarAccount(context);
        if (calId < 0) { //获取账户id失败直接返回，添加日历事件失败
            if (callback != null) callback.onFailed(ERR_CODE_0x0002);
            return false;
        }
        // Fills missing times: with starttime 0 the current time is used, and an endtime of 0
        // becomes starttime plus 1,800,000 ms, so a start of 1,000,000 ends at 2,800,000. These
        // writes change the caller's config object.
        if (noticeConfig.starttime == 0)
            noticeConfig.starttime = Calendar.getInstance().getTimeInMillis(); //获取当前日历时间
        if (noticeConfig.endtime == 0)
            noticeConfig.endtime = noticeConfig.starttime + 30 * DateUtils.MINUTE_IN_MILLIS;

        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.DTSTART, noticeConfig.starttime);
            event.put(CalendarContract.Events.DTEND, noticeConfig.endtime);

            event.put(CalendarContract.Events.TITLE, noticeConfig.title);
            event.put(CalendarContract.Events.DESCRIPTION, noticeConfig.description);

            // 事件写入获取到的日历账户
            event.put(CalendarContract.Events.CALENDAR_ID, calId);
            // The calendar provider requires a time zone on inserted events, so the device default
            // is stored.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), event);


            //事件插入失败，退出返回
            long eventId = ContentUris.parseId(newEvent);
            // A null insert result makes parseId throw, which the catch below reports as
            // ERR_CODE_0x0010; only an id of 0 reaches ERR_CODE_0x0004.
            if (eventId == 0) {
                if (callback != null) callback.onFailed(ERR_CODE_0x0004);
                return false;
            }

            //插入提醒事件
            ContentValues values = new ContentValues();
            // The reminder is tied to the new event id and delivered as an alert.
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.MINUTES, noticeConfig.remindersMins);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = context.getContentResolver().insert(Uri.parse(CALENDAR_REMINDER_URL), values);
            // If the reminder fails, the event inserted above is left in the calendar.
            if (uri == null || ContentUris.parseId(uri) == 0) {
                if (callback != null) callback.onFailed(ERR_CODE_0x0008);
                return false;
            }

        } catch (Exception e) {
            // Any exception from the provider calls, such as a missing permission, maps to
            // ERR_CODE_0x0010.
            e.printStackTrace();
            if (callback != null) callback.onFailed(ERR_CODE_0x0010);
            return false;
        }
        if (null != callback)
            callback.onSuccess();
        return true;
    }

    /**
     * 检查是否存在现有账户，存在则返回账户id，否则创建一个账户
     */
    private static int checkAndAddCalendarAccount(Context context) {
        //判断是否创建过账户
        int oldId = checkCalendarAccount(context);
        // The id returned is of the first calendar the provider lists, which may belong to another
        // account; after a successful insert the table is queried again instead of using addId.
        if (oldId >= 0) { //账户已存在，返回账户id
            return oldId;
        } else {
            //未创建过那么插入一个账户
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 返回第一个日历账户的id，没有则返回-1
     */
    @Deprecated
    private static int checkCalendarAccount(Context context) {
        // Reads the _id column of the first row of the calendars table, whichever account owns it,
        // and closes the cursor on every path; both a null cursor and an empty table give -1.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null,
                null, null, null);
        if (cursor == null) { //查询返回空值
            if (cursor != null)
                cursor.close();
            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) { //存在现有账户，取第一个账户的id返回
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 添加一个账户
     */
    private static long addCalendarAccount(Context context) {
        // Creates a visible, owner-access local calendar in the device time zone. The insert is
        // sent as a sync adapter with account name and type in the URI, which the provider
        // requires for creating calendars; the new row id is returned, or -1 when the insert
        // returns null.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);                              /* 继承自SyncColumns*/
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);              /*继承自SyncColumns#_SYNC_ACCOUNT*/
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL); /*继承自SyncColumns#_SYNC_ACCOUNT_TYPE*/
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);     /*日历显示的名称*/
        value.put(CalendarContract.Calendars.VISIBLE, 1);                                        /*是否展示*/
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);                        /*日历背景色*/
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);/*日历权限*/
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);                                     /*继承自的 SyncColumns中（_SYNC_EVENTS 是否同步）*/
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());               /*继承自Calendar#CALENDAR_TIME_ZONE*/
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);              /*ownerAccount：所有者的账号*/
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);                           /*canOrganizerRespond：事件所有者是否允许回应参与者*/

        //URI路径
        Uri calendarUri = Uri.parse(CALENDAR_URL).buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        return result == null ? -1 : ContentUris.parseId(result);
    }

}
