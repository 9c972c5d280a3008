/*
 * Stores one signed-in user's profile and membership data in two places, a row of the provider
 * table user_tbl and a key-value map handed to UserSpStore, and rebuilds a UserInfo from either
 * one. Writes run saveOrUpdate, then toContentValues, then toValueMap. toValueMap flattens the
 * login response into strings keyed by column name, encrypts account, phone and email, and packs
 * each membership's status and surplus as "status,surplus". Reads run through getLatestActiveUser,
 * which tries the cached map through jsonToUser first and queries the newest row for cursorToUser
 * only after a cache miss. The static columnNames array is shared by every path and columns are
 * addressed by their index in it, so its order must match the table built in onCreate and extended
 * in onUpgrade.
 */
package com.iqiyi.psdk.base.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.encrypt.CipherUtils;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.db.QiyiContentProvider;

/**
 * Table handler that the provider calls to create and upgrade user_tbl and to build the selection
 * for updating an existing row; the static helpers convert between UserInfo and stored strings.
 * Instances hold no fields of their own; all state lives in the database, the UserSpStore cache
 * and the shared columnNames array.
 */
public class UserTable
        implements QiyiContentProvider.TableHandler
{
    /**
     * Column names in table order. Every read and write addresses a column as columnNames[i], and
     * onCreate builds the table from the same positions. Inserting or reordering an entry
     * therefore shifts every later index and points code at the wrong column, so new columns go at
     * the end and are mirrored in onCreate and onUpgrade. The trailing notes give the SQL type for
     * the first columns; entries without a note are created as text, except dbDataVersion, which
     * is created as integer.
     */
    private static final String[] columnNames = {
            "id", // integer
            "userAccount", // text
            "userPwd", // text
            "currentDayDownloadCount", // integer
            "uid", // text
            "uname", // text
            "cookie_qencry", // text
            "deadline", // text
            "is_login", // integer
            "update_time", // datetime
            "icon", // text
            "vip_code", // text
            "vip_type", // text
            "type", // text
            "vipstatus", // text
            "surplus", // text
            "etc1", // text
            "etc2", // text
            "phone", // text
            "area_code", // text
            "vip_level", // text
            "email", // text
            "autoRenew",
            "tennis_vip_type",
            "tennis_type",
            "tennis_vip_status",
            "tennis_surplus",
            "tennis_vip_level",
            "tennis_vip_autoRenew",
            "tennis_vip_deadline",
            "tennis_vip_code",
            "tennisPwd",
            "gender",
            "fun_vip_type",
            "fun_type",
            "fun_vip_status",
            "fun_surplus",
            "fun_vip_level",
            "fun_vip_autoRenew",
            "fun_vip_deadline",
            "fun_vip_code",
            "funPwd",
            "sport_vip_type",
            "sport_type",
            "sport_vip_status",
            "sport_surplus",
            "sport_vip_level",
            "sport_vip_autoRenew",
            "sport_vip_deadline",
            "sport_vip_code",
            "sportPwd",
            "dbDataVersion",
            "new_vip_data_list",
            "user_pitd",
            "user_agenttype",
            "province",
            "city",
            "pendant_info",
            "bind_type",
            "extend_user_info"
    };

    /**
     * Registers this handler with the provider under the name user_tbl, the same name the query
     * and insert paths below pass to buildUri.
     */
    public UserTable(Context context)
    {
        QiyiContentProvider.register(context, "user_tbl", this);
        PassportLog.log("PBUserTable--->", "PBUserTable register user_tbl");
    }

    /**
     * Returns the most recent stored user and never returns null. The cached map from UserSpStore
     * is tried first through jsonToUser, and only a null from that falls back to the provider, and
     * only when hasAnotherCache is false. If hasAnotherCache is true, or the query throws
     * SecurityException or SQLException, cursor stays null and the result is a blank UserInfo
     * carrying an empty LoginResponse.
     */
    static UserInfo getLatestActiveUser(boolean hasAnotherCache)
    {
        // jsonToUser returns null for a missing or empty cache object, and that is the only case
        // that falls through to the database.
        UserInfo userInfo = jsonToUser(UserSpStore.getCacheUserInfo());
        if (userInfo != null)
        {
            PassportLog.log("PBUserTable--->", "getLatestActiveUser from sp success");
            return userInfo;
        }

        // Default result if no row is read. An empty table, or a failure inside cursorToUser,
        // leaves this object as constructed, without the LoginResponse that the null-cursor branch
        // below sets.
        userInfo = new UserInfo();
        Cursor cursor = null;
        try
        {
            // The sort clause carries the limit: rows are ordered by update_time descending and
            // only the first is returned. toValueMap writes update_time as zero-padded yyyy-MM-dd
            // HH:mm:ss with the year first, so text order follows time order and the newest save
            // comes first.
            if (!hasAnotherCache)
                cursor = AppContext.getContext().getContentResolver()
                        .query(
                                QiyiContentProvider.buildUri("user_tbl"),
                                columnNames,
                                null,
                                null,
                                (columnNames[9]) + " desc limit 1");
            PassportLog.log("PBUserTable--->", "getLatestActiveUser  cursor success");
        }
        catch (SecurityException securityexception)
        {
            ErrorReporter.report(securityexception);
            PassportLog.log("PBUserTable--->", (new StringBuilder()).append("getLatestActiveUser SecurityException : ").append(securityexception.getMessage()).toString());
        }
        catch (SQLException sqlexception)
        {
            ErrorReporter.report(sqlexception);
            PassportLog.log("PBUserTable--->", (new StringBuilder()).append("getLatestActiveUser SQLException : ").append(sqlexception.getMessage()).toString());
        }
        // A non-null cursor is closed in the finally block whatever cursorToUser does. Any
        // Throwable it raises, such as a bad is_login ordinal, is reported and logged instead of
        // reaching the caller, and the default userInfo is returned.
        if (cursor != null)
        {
            try
            {
                // Only the first row is read; the limit 1 in the sort clause makes it the only
                // one.
                if (cursor.moveToNext())
                {
                    PassportLog.log("PBUserTable--->", "cursor.moveToNext()");
                    userInfo = cursorToUser(cursor);
                }
            }
            catch (Throwable ex)
            {
                ErrorReporter.report(ex);
                PassportLog.log("PBUserTable--->", ex.getMessage());
            }
            finally
            {
                cursor.close();

            }

        } else
        {
            // A null cursor means the query was skipped or failed. The empty LoginResponse means
            // callers reading getLoginResponse() on this result get an object rather than null.
            userInfo.setLoginResponse(new com.iqiyi.passportsdk.model.UserInfo.LoginResponse());
        }
        PassportLog.log("PBUserTable--->", (new StringBuilder()).append("getLatestActiveUser is : ").append(userInfo).toString());
        return userInfo;
    }

    /**
     * Returns everything after the first comma of a packed "status,surplus" string, or "" when the
     * input is empty or has no comma. Examples: "1,30" gives "30", "a,b,c" gives "b,c", ",30"
     * gives "30" and "1" gives "". Paired with getTextBeforeComma, it splits the strings built by
     * getVipString and its tennis, fun and sport counterparts.
     */
    public static String getTextAfterComma(String pwdVip)
    {
        if (StringUtils2.isEmpty(pwdVip))
            return "";
        if (pwdVip.contains(","))
            return pwdVip.substring(pwdVip.indexOf(",") + 1);
        else
            return "";
    }

    /**
     * Parses the extend_user_info text. An empty string returns null without parsing, and
     * malformed JSON is reported and also returns null, so callers must accept a null object.
     */
    private static JSONObject toJsonObject(String jsonStr)
    {
        if (StringUtils2.isEmpty(jsonStr))
            return null;
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(jsonStr);
        }
        catch (JSONException e)
        {
            ErrorReporter.report(e);
        }
        return jsonObject;
    }

    /**
     * Rebuilds the membership list from the JSON array text written by vipListToJson, reading the
     * same key_ names. Never returns null: empty input gives an empty CopyOnWriteArrayList, and so
     * does any JSONException anywhere in the array, so one bad element discards the whole list
     * rather than just that entry.
     */
    public static List<com.iqiyi.passportsdk.model.UserInfo.VipListBean> parseVipList(String vipListStr)
    {
        if (StringUtils2.isEmpty(vipListStr))
            return new CopyOnWriteArrayList();
        List<com.iqiyi.passportsdk.model.UserInfo.VipListBean> vipListBeans = null;
        try
        {
            JSONArray vipListArray = new JSONArray(vipListStr);
            vipListBeans = new CopyOnWriteArrayList();
            for (int i = 0; i < vipListArray.length(); i++)
            {
                com.iqiyi.passportsdk.model.UserInfo.VipListBean vipListBean = new com.iqiyi.passportsdk.model.UserInfo.VipListBean();
                JSONObject jsonObject = vipListArray.optJSONObject(i);
                vipListBean.code = JsonUtils.optString(jsonObject, "key_code");
                vipListBean.msg = JsonUtils.optString(jsonObject, "key_msg");
                vipListBean.autoRenew = JsonUtils.optString(jsonObject, "key_autorenew");
                vipListBean.level = JsonUtils.optString(jsonObject, "key_level");
                vipListBean.paidSign = JsonUtils.optString(jsonObject, "key_paid_sign");
                vipListBean.vipType = JsonUtils.optString(jsonObject, "key_vip_type");
                vipListBean.payType = JsonUtils.optString(jsonObject, "key_pay_type");
                vipListBean.status = JsonUtils.optString(jsonObject, "key_status");
                vipListBean.type = JsonUtils.optString(jsonObject, "key_type");
                vipListBean.surplus = JsonUtils.optString(jsonObject, "key_surplus");
                vipListBean.yearExpire = JsonUtils.optString(jsonObject, "key_year_expire");
                vipListBean.deadline = JsonUtils.optString(jsonObject, "key_deadline");
                // longestDeadline is the only numeric field. vipListToJson stores it as a long, so
                // it is read back with optLong while every other field is read as text.
                vipListBean.longestDeadline = JsonUtils.optLong(jsonObject, "key_longest_deadline");
                vipListBean.superscript = JsonUtils.optString(jsonObject, "key_superscript");
                vipListBeans.add(vipListBean);
            }

        }
        catch (JSONException e)
        {
            PassportLog.logFormat("PASSPORT", "PBUserTable--->", e);
            // Replaces whatever was parsed before the failure, so a partial list is never
            // returned.
            vipListBeans = new CopyOnWriteArrayList();
        }
        return vipListBeans;
    }

    /**
     * Builds the insert values from toValueMap and, before that, saves the same map through
     * UserSpStore. The cache write happens on every call, including when saveOrUpdate later skips
     * the database because hasAnotherCache is true or the insert fails.
     */
    private static ContentValues toContentValues(UserInfo userInfo)
    {
        HashMap userMap = toValueMap(userInfo);
        UserSpStore.saveUserInfo(userMap);
        ContentValues value = new ContentValues();
        if (userMap.size() > 0)
        {
            Set keySet = userMap.keySet();
            String curKey;
            // Copies each map entry into ContentValues as a string. An entry whose value is null
            // becomes a null value for that column.
            for (Iterator iterator = keySet.iterator(); iterator.hasNext(); value.put(curKey, (String) userMap.get(curKey)))
                curKey = (String) iterator.next();

        }
        return value;
    }

    /**
     * Flattens a UserInfo into a map of column-name keys and string values. The database write and
     * the UserSpStore cache both use this map, so jsonToUser reads back the same keys. A null
     * userInfo gives an empty map. It also sets dbDataVersion on the UserInfo passed in, so the
     * caller's object changes. Columns whose source object is missing (no LoginResponse, or no
     * vip, tennisVip, funVip or sportVip) are left out of the map rather than written as null.
     */
    static HashMap<String, String> toValueMap(UserInfo userInfo)
    {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        if (userInfo != null)
        {
            // Version 980 marks rows whose account, phone and email are stored encrypted.
            userInfo.setDbDataVersion(980);
            valueMap.put(columnNames[51], String.valueOf(userInfo.getDbDataVersion()));
            // Every row written through this map gets id 1.
            valueMap.put(columnNames[0], String.valueOf(1));

            // If encryption returns empty, the plain account is stored under the encrypted version
            // marker anyway. The readers cope with this by keeping the stored text when decryption
            // yields nothing.
            String userName = userInfo.getUserAccount();
            if (!StringUtils2.isEmpty(userName))
            {
                String encrypted = CipherUtils.encrypt(userName);
                if (!StringUtils2.isEmpty(encrypted))
                {
                    userName = encrypted;
                }
            }
            valueMap.put(columnNames[1], userName);
            valueMap.put(columnNames[10], userInfo.getLastIcon());
            valueMap.put(columnNames[19], userInfo.getAreaCode());
            // The userPwd column receives the main membership's packed "status,surplus" string
            // built by getVipString. cursorToUser and jsonToUser split it back with
            // getTextBeforeComma and getTextAfterComma. Columns 31, 41 and 50 hold the tennis, fun
            // and sport counterparts.
            valueMap.put(columnNames[2], getVipString(userInfo));
            valueMap.put(columnNames[31], getTennisVipString(userInfo));
            valueMap.put(columnNames[41], getFunVipString(userInfo));
            valueMap.put(columnNames[50], getSportVipString(userInfo));
            valueMap.put(columnNames[3], String.valueOf(userInfo.getCurrentDayDownloadCount()));

            // Defaults for extend_user_info when there is no LoginResponse: jointime 0 and
            // isDegrade false.
            long jointime = 0L;
            boolean isDegrade = false;
            if (userInfo.getLoginResponse() != null)
            {
                valueMap.put(columnNames[4], userInfo.getLoginResponse().getUserId());
                valueMap.put(columnNames[5], userInfo.getLoginResponse().uname);
                valueMap.put(columnNames[6], userInfo.getLoginResponse().cookie_qencry);
                valueMap.put(columnNames[32], userInfo.getLoginResponse().gender);
                valueMap.put("province", userInfo.getLoginResponse().province);
                valueMap.put("city", userInfo.getLoginResponse().city);

                // Phone and email are first taken from the LoginResponse and encrypted when that
                // succeeds. Both may be replaced further down by the UserInfo-level values.
                String phone = userInfo.getLoginResponse().phone;
                if (!StringUtils2.isEmpty(phone))
                {
                    String encrypted = CipherUtils.encrypt(phone);
                    if (!StringUtils2.isEmpty(encrypted))
                    {
                        phone = encrypted;
                    }
                }
                valueMap.put(columnNames[18], phone);

                String email = userInfo.getLoginResponse().email;
                if (!StringUtils2.isEmpty(email))
                {
                    String encrypted = CipherUtils.encrypt(email);
                    if (!StringUtils2.isEmpty(encrypted))
                    {
                        email = encrypted;
                    }
                }
                valueMap.put(columnNames[21], email);

                if (userInfo.getLoginResponse().vip != null)
                {
                    valueMap.put(columnNames[7], userInfo.getLoginResponse().vip.deadline);
                    valueMap.put(columnNames[11], userInfo.getLoginResponse().vip.code);
                    valueMap.put(columnNames[12], userInfo.getLoginResponse().vip.vipType);
                    valueMap.put(columnNames[13], userInfo.getLoginResponse().vip.type);
                    valueMap.put(columnNames[20], userInfo.getLoginResponse().vip.level);
                    valueMap.put(columnNames[22], userInfo.getLoginResponse().vip.autoRenew);
                }

                // The tennis, fun and sport blocks write only vipType, type, level, autoRenew,
                // deadline and code here. Their status and surplus go into the packed columns
                // written above.
                if (userInfo.getLoginResponse().tennisVip != null)
                {
                    valueMap.put(columnNames[23], userInfo.getLoginResponse().tennisVip.vipType);
                    valueMap.put(columnNames[24], userInfo.getLoginResponse().tennisVip.type);

                    valueMap.put(columnNames[27], userInfo.getLoginResponse().tennisVip.level);
                    valueMap.put(columnNames[28], userInfo.getLoginResponse().tennisVip.autoRenew);
                    valueMap.put(columnNames[29], userInfo.getLoginResponse().tennisVip.deadline);
                    valueMap.put(columnNames[30], userInfo.getLoginResponse().tennisVip.code);
                }

                if (userInfo.getLoginResponse().funVip != null)
                {
                    valueMap.put(columnNames[33], userInfo.getLoginResponse().funVip.vipType);
                    valueMap.put(columnNames[34], userInfo.getLoginResponse().funVip.type);
                    valueMap.put(columnNames[37], userInfo.getLoginResponse().funVip.level);
                    valueMap.put(columnNames[38], userInfo.getLoginResponse().funVip.autoRenew);
                    valueMap.put(columnNames[39], userInfo.getLoginResponse().funVip.deadline);
                    valueMap.put(columnNames[40], userInfo.getLoginResponse().funVip.code);
                }

                if (userInfo.getLoginResponse().sportVip != null)
                {
                    valueMap.put(columnNames[42], userInfo.getLoginResponse().sportVip.vipType);
                    valueMap.put(columnNames[43], userInfo.getLoginResponse().sportVip.type);
                    valueMap.put(columnNames[46], userInfo.getLoginResponse().sportVip.level);
                    valueMap.put(columnNames[47], userInfo.getLoginResponse().sportVip.autoRenew);
                    valueMap.put(columnNames[48], userInfo.getLoginResponse().sportVip.deadline);
                    valueMap.put(columnNames[49], userInfo.getLoginResponse().sportVip.code);
                }

                // The membership list is stored as JSON array text. A null or empty list becomes
                // "", which parseVipList turns back into an empty list.
                valueMap.put(columnNames[52], vipListToJson(userInfo.getLoginResponse().mVipList));
                valueMap.put(columnNames[53], userInfo.getLoginResponse().ptid);
                valueMap.put(columnNames[54], userInfo.getLoginResponse().agenttype);
                valueMap.put(columnNames[57], userInfo.getLoginResponse().pendantInfo);
                valueMap.put(columnNames[58], userInfo.getLoginResponse().bind_type);

                jointime = userInfo.getLoginResponse().jointime;
                isDegrade = userInfo.getLoginResponse().isDegrade;
            }
            // jointime and isDegrade share one JSON column, stored as text such as
            // {"key_jointime":0,"key_degrade":false} when there is no LoginResponse. A
            // JSONException is reported and leaves the column out of the map.
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("key_jointime", jointime);
                jsonObject.put("key_degrade", isDegrade);
                valueMap.put(columnNames[59], String.valueOf(jsonObject));
            }
            catch (JSONException e)
            {
                ErrorReporter.report(e);
            }

            // Stores the enum's position, not its name. Readers index USER_STATUS.values() with
            // this number, so reordering the enum's constants changes the meaning of every stored
            // row.
            valueMap.put(columnNames[8], String.valueOf(userInfo.getUserStatus().ordinal()));
            // Set on every save; getLatestActiveUser sorts on this timestamp to pick the newest
            // row.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            valueMap.put(columnNames[9], format.format(new Date()));

            // The UserInfo-level phone overrides the LoginResponse phone written above, but only
            // when it is non-empty and encrypts to a non-empty result; otherwise the earlier value
            // stays. Email follows the same rule below.
            String phone = userInfo.getUserPhoneNum();
            if (!StringUtils2.isEmpty(phone))
            {
                String encrypted = CipherUtils.encrypt(phone);
                if (!StringUtils2.isEmpty(encrypted))
                {
                    valueMap.put(columnNames[18], encrypted);
                }
            }

            String email = userInfo.getUserEmail();
            if (!StringUtils2.isEmpty(email))
            {
                String encrypted = CipherUtils.encrypt(email);
                if (!StringUtils2.isEmpty(encrypted))
                {
                    valueMap.put(columnNames[21], encrypted);
                }
            }
        }
        return valueMap;
    }

    /**
     * Logs and returns false in every case, with no other effect.
     */
    @Override
    public boolean endRegister()
    {
        PassportLog.log("PBUserTable--->", "PBUserTable endRegister false");
        return false;
    }

    /**
     * Supplies the single argument for the update selection: the stored userAccount value, which
     * is the encrypted account when encryption succeeded. A missing key yields the four-letter
     * text null through String.valueOf, not a SQL NULL.
     */
    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values)
    {
        return new String[]
                {
                        String.valueOf(values.get(columnNames[1]))
                };
    }

    /**
     * Rows are matched on userAccount alone; getSelectionArgsForUpdate fills the placeholder.
     */
    @Override
    public String getSelectionForUpdate(ContentValues values)
    {
        return columnNames[1] + " = ?";
    }

    /**
     * Creates user_tbl with all sixty columns in columnNames order. A new column needs an entry
     * here and a matching step in onUpgrade; without both, fresh installs and upgraded databases
     * end up with different tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.SqlExecutor executor)
    {
        PassportLog.log("PBUserTable--->", "PBUserTable onCreate");
        // The first twenty-two columns are spelled out literally and the rest are built from
        // columnNames. Renaming an early entry in the array would therefore no longer match its
        // column here, while renaming a later entry would carry through.
        executor.execSql(db,
                "create table " +
                        "user_tbl(" +
                        "id integer primary key, " +
                        "userAccount text," +
                        "userPwd text," +
                        "currentDayDownloadCount integer," +
                        "uid text," +
                        "uname text," +
                        "cookie_qencry text," +
                        "deadline text," +
                        "is_login integer," +
                        "update_time datetime," +
                        "icon text," +
                        "vip_code text," +
                        "vip_type text," +
                        "type text," +
                        "vipstatus text," +
                        "surplus text," +
                        "etc1 text," +
                        "etc2 text," +
                        "phone text," +
                        "area_code text," +
                        "vip_level text," +
                        "email text," +
                        (columnNames[22]) + " text," +
                        (columnNames[23]) + " text," +
                        (columnNames[24]) + " text," +
                        (columnNames[25]) + " text," +
                        (columnNames[26]) + " text," +
                        (columnNames[27]) + " text," +
                        (columnNames[28]) + " text," +
                        (columnNames[29]) + " text," +
                        (columnNames[30]) + " text," +
                        (columnNames[31]) + " text," +
                        (columnNames[32]) + " text," +
                        (columnNames[33]) + " text," +
                        (columnNames[34]) + " text," +
                        (columnNames[35]) + " text," +
                        (columnNames[36]) + " text," +
                        (columnNames[37]) + " text," +
                        (columnNames[38]) + " text," +
                        (columnNames[39]) + " text," +
                        (columnNames[40]) + " text," +
                        (columnNames[41]) + " text," +
                        (columnNames[42]) + " text," +
                        (columnNames[43]) + " text," +
                        (columnNames[44]) + " text," +
                        (columnNames[45]) + " text," +
                        (columnNames[46]) + " text," +
                        (columnNames[47]) + " text," +
                        (columnNames[48]) + " text," +
                        (columnNames[49]) + " text," +
                        (columnNames[50]) + " text," +
                        (columnNames[51]) + " integer," +
                        (columnNames[52]) + " text," +
                        (columnNames[53]) + " text," +
                        (columnNames[54]) + " text," +
                        (columnNames[55]) + " text," +
                        (columnNames[56]) + " text," +
                        (columnNames[57]) + " text," +
                        (columnNames[58]) + " text," +
                        columnNames[59] + " text" +
                        ");");
    }

    /**
     * Brings an older table up to the current columns through cumulative blocks. Each condition
     * tests only oldVersion, so an old database runs every later block in order. For example,
     * oldVersion 99 runs the blocks tested with <= 99, <= 100, < 108, < 110 and < 111, adding
     * new_vip_data_list, user_pitd, user_agenttype, province, city, pendant_info, bind_type and
     * extend_user_info.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.DatabaseHelper.SqlExecutor executor)
    {
        PassportLog.log("PBUserTable--->", (new StringBuilder()).append("oldVersion is : ").append(oldVersion).toString());
        // Each block catches its own SQLException, reports it and moves on, so a failure such as
        // adding a column that already exists does not stop later blocks.
        if(oldVersion <= 50)
        {

            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[18]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        if(oldVersion <= 51)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[19]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        if(oldVersion <= 64)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[20]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        // In a block with several statements, an exception on one skips the rest of that block,
        // though later blocks still run.
        if(oldVersion <= 71)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[21]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[22]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        if (oldVersion <= 73)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[23]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[24]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[25]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[26]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[27]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[28]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[29]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[30]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[31]) + " text");
            } catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        if (oldVersion <= 77)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[32]) + " text");
            } catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{
                        "alter table ", "user_tbl", " error!"
                });
            }
        }
        if (oldVersion <= 79)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[33]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[34]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[35]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[36]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[37]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[38]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[39]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[40]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[41]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for fun", "user_tbl", " error!"});
            }
        }
        if (oldVersion <= 83)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[42]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[43]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[44]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[45]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[46]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[47]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[48]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[49]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[50]) + " text");
            } catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for sport", "user_tbl", " error!"});
            }
        }
        // dbDataVersion is added as integer to match onCreate. Rows already in the table get no
        // value in it, so they lack the 980 marker and their account, phone and email are read as
        // stored.
        if (oldVersion <= 86)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[51]) + " integer");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for dbDataVersion", "user_tbl", " error!"});
            }
        }
        if (oldVersion <= 99)
        {
            try
            {
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[52]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[53]) + " text");
                executor.execSql(db, "alter table " + "user_tbl" + " add column " + (columnNames[54]) + " text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for dbDataVersion", "user_tbl", " error!"});
            }
        }
        // province and city are written as literal names here. They are columnNames[55] and [56],
        // and toValueMap and both readers also use these names directly.
        if (oldVersion <= 100)
        {
            try
            {
                executor.execSql(db, "alter table user_tbl add column province text");
                executor.execSql(db, "alter table user_tbl add column city text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for TABLE_COLUMN_55", "user_tbl", " error!"});
            }
        }
        // From here the conditions use < rather than <=, so this block runs for versions up to
        // 107.
        if(oldVersion < 108)
        {
            try
            {
                executor.execSql(db, "alter table user_tbl add column pendant_info text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for TABLE_COLUMN_57", "user_tbl", " error!"});
            }
        }
        if (oldVersion < 110)
        {
            try
            {
                executor.execSql(db, "alter table user_tbl add column bind_type text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for TABLE_COLUMN_58", "user_tbl", " error!"});
            }
        }
        if(oldVersion < 111)
        {
            try
            {
                executor.execSql(db, "alter table user_tbl add column extend_user_info text");
            }
            catch (SQLException sqlexception)
            {
                ErrorReporter.report("PBUserTable--->", sqlexception);
                PassportLog.logFormat("PASSPORT", "PBUserTable--->", new Object[]{"alter table for TABLE_COLUMN_59", "user_tbl", " error!"});
            }
        }
    }

    /**
     * Packs the sport membership's status and surplus as "status,surplus" for the sportPwd column.
     * Returns "" when there is no LoginResponse or sportVip, or when both parts are empty. A null
     * part is concatenated as the text null: status null with surplus 5 gives "null,5", which
     * getTextBeforeComma later reads back as "null".
     */
    public static String getSportVipString(UserInfo userInfo)
    {
        String sportVipString;
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().sportVip != null)
        {
            String type = userInfo.getLoginResponse().sportVip.status;
            String sport = userInfo.getLoginResponse().sportVip.surplus;
            if (StringUtils2.isEmpty(type) && StringUtils2.isEmpty(sport))
            {
                sportVipString = "";
            } else
            {
                sportVipString = type + "," + sport;
            }
        } else
        {
            sportVipString = "";
        }
        return sportVipString;
    }

    /**
     * Same packing for the main membership, stored in userPwd. Status 1 and surplus 30 give
     * "1,30", which reads back as status "1" and surplus "30". If the status itself contains a
     * comma, splitting on the first comma when reading moves the text after it into surplus.
     */
    public static String getVipString(UserInfo userInfo)
    {
        String vipString;
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null)
        {
            String type = userInfo.getLoginResponse().vip.status;
            String level = userInfo.getLoginResponse().vip.surplus;
            if (StringUtils2.isEmpty(type) && StringUtils2.isEmpty(level))
            {
                vipString = "";
            } else
            {
                vipString = type + "," + level;
            }
        } else
        {
            vipString = "";
        }
        return vipString;
    }

    /**
     * Writes the user to the UserSpStore cache through toContentValues on every non-null call, and
     * to the provider only when hasAnotherCache is false. Returns the new row id, or -1 when
     * userInfo is null, when the insert is skipped, or when it fails as described below. A null
     * userInfo returns before anything is cached.
     */
    static long saveOrUpdate(UserInfo userInfo, boolean hasAnotherCache)
    {
        long id = -1L;
        if (userInfo == null)
        {
            PassportLog.log("PBUserTable--->", "saveOrUpdate mUserInfo is null");
            return -1;
        }
        PassportLog.log("PBUserTable--->", (new StringBuilder()).append("saveOrUpdate, hasAnotherCache is : ").append(hasAnotherCache).toString());
        ContentValues value = toContentValues(userInfo);
        try
        {
            if (!hasAnotherCache)
            {
                ContentResolver contentResolver = AppContext.getContext().getContentResolver();
                // parseId reads the number at the end of the returned URI. A null URI from insert
                // raises NullPointerException, and a URI without a numeric last segment raises
                // NumberFormatException, a subclass of IllegalArgumentException. Both are caught
                // below and leave id at -1.
                id = ContentUris.parseId(contentResolver.insert(QiyiContentProvider.buildUri("user_tbl"), value));
            }
            PassportLog.log("PBUserTable--->", (new StringBuilder()).append("saveOrUpdate result is : ").append(id).toString());
        } catch (NullPointerException e)
        {
            ErrorReporter.report("PBUserTable--->", e);
            PassportLog.log("PBUserTable--->", e.getMessage());
        } catch (IllegalArgumentException ill)
        {
            ErrorReporter.report("PBUserTable--->", ill);
            PassportLog.log("PBUserTable--->", ill.getMessage());
        }
        return id;
    }

    /**
     * Tennis counterpart of getVipString, for the tennisPwd column, with the same rules for
     * missing objects, empty parts and a null part.
     */
    public static String getTennisVipString(UserInfo userInfo)
    {
        String vipString;
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().tennisVip != null)
        {
            String type = userInfo.getLoginResponse().tennisVip.status;
            String level = userInfo.getLoginResponse().tennisVip.surplus;
            if (StringUtils2.isEmpty(type) && StringUtils2.isEmpty(level))
            {
                vipString = "";
            } else
            {
                vipString = type + "," + level;
            }
        } else
        {
            vipString = "";
        }
        return vipString;
    }

    /**
     * Serializes the membership list to JSON array text using the key_ names that parseVipList
     * reads. A null or empty list gives "", never "[]".
     */
    public static String vipListToJson(List<UserInfo.VipListBean> vipListBeans)
    {
        String jsonString = "";
        if (vipListBeans != null && vipListBeans.size() > 0)
        {
            JSONArray array = new JSONArray();
            // Each element is converted in its own try, so an element for which put throws is
            // logged and left out. The array can therefore be shorter than the list.
            for (int i = 0; i < vipListBeans.size(); i++)
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    com.iqiyi.passportsdk.model.UserInfo.VipListBean vipListBean = vipListBeans.get(i);
                    jsonObject.put("key_code", vipListBean.code);
                    jsonObject.put("key_msg", vipListBean.msg);
                    jsonObject.put("key_autorenew", vipListBean.autoRenew);
                    jsonObject.put("key_level", vipListBean.level);
                    jsonObject.put("key_paid_sign", vipListBean.paidSign);
                    jsonObject.put("key_vip_type", vipListBean.vipType);
                    jsonObject.put("key_pay_type", vipListBean.payType);
                    jsonObject.put("key_status", vipListBean.status);
                    jsonObject.put("key_type", vipListBean.type);
                    jsonObject.put("key_surplus", vipListBean.surplus);
                    jsonObject.put("key_year_expire", vipListBean.yearExpire);
                    jsonObject.put("key_deadline", vipListBean.deadline);
                    jsonObject.put("key_superscript", vipListBean.superscript);
                    jsonObject.put("key_longest_deadline", vipListBean.longestDeadline);
                    array.put(jsonObject);
                } catch (JSONException e)
                {
                    PassportLog.logFormat("PASSPORT", "PBUserTable--->", e);
                }
            return String.valueOf(array);
        }
        return jsonString;
    }

    /**
     * Maps the current cursor row to a UserInfo. Every column is looked up by name, so the cursor
     * must come from a query whose projection includes all of columnNames, as
     * getLatestActiveUser's does; getColumnIndex returns -1 for a missing name and reading index
     * -1 throws. A null cursor gives a UserInfo holding only an empty LoginResponse. The vip,
     * tennisVip, funVip and sportVip objects are always created, even when their columns are
     * empty.
     */
    protected static UserInfo cursorToUser(Cursor cursor)
    {
        UserInfo userInfo;
        userInfo = new UserInfo();
        userInfo.setLoginResponse(new com.iqiyi.passportsdk.model.UserInfo.LoginResponse());
        if (cursor != null)
        {
            int dbDataVersion = cursor.getInt(cursor.getColumnIndex(columnNames[51]));
            userInfo.setDbDataVersion(dbDataVersion);
            PassportLog.log("PBUserTable--->", "dbDataVersion: " + dbDataVersion);

            String userAccount = cursor.getString(cursor.getColumnIndex(columnNames[1]));
            // Account, phone and email are decrypted only for rows marked 980. When decryption
            // returns empty, the stored text is kept. This also covers values that toValueMap
            // stored unencrypted because encryption failed.
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(userAccount))
                {
                    userAccount = CipherUtils.decrypt(userAccount);
                    if (StringUtils2.isEmpty(userAccount)) {
                        userAccount = cursor.getString(cursor.getColumnIndex(columnNames[1]));
                    }
                }
            }
            userInfo.setUserAccount(userAccount);
            userInfo.setLastIcon(cursor.getString(cursor.getColumnIndex(columnNames[10])));
            userInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(columnNames[19])));
            userInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(columnNames[3])));
            // is_login holds the enum ordinal written by toValueMap. A value outside
            // USER_STATUS.values() throws ArrayIndexOutOfBoundsException, which
            // getLatestActiveUser catches, returning its default object instead.
            userInfo.setUserStatus(UserInfo.USER_STATUS.values()[cursor.getInt(cursor.getColumnIndex(columnNames[8]))]);

            userInfo.getLoginResponse().setUserId(cursor.getString(cursor.getColumnIndex(columnNames[4])));
            userInfo.getLoginResponse().uname = cursor.getString(cursor.getColumnIndex(columnNames[5]));
            userInfo.getLoginResponse().cookie_qencry = cursor.getString(cursor.getColumnIndex(columnNames[6]));
            // icon and area_code each feed two fields: the UserInfo-level value set above and the
            // LoginResponse copy here.
            userInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(columnNames[10]));
            userInfo.getLoginResponse().gender = cursor.getString(cursor.getColumnIndex(columnNames[32]));
            userInfo.getLoginResponse().area_code = cursor.getString(cursor.getColumnIndex(columnNames[19]));
            userInfo.getLoginResponse().province = cursor.getString(cursor.getColumnIndex("province"));
            userInfo.getLoginResponse().city = cursor.getString(cursor.getColumnIndex("city"));

            String phone = cursor.getString(cursor.getColumnIndex(columnNames[18]));
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(phone))
                {
                    String decrypt = CipherUtils.decrypt(phone);
                    if (!StringUtils2.isEmpty(decrypt))
                    {
                        phone = decrypt;
                    }
                }
            }
            userInfo.getLoginResponse().phone = phone;
            // The same decrypted phone goes to both LoginResponse.phone and the UserInfo-level
            // number; toValueMap reads the two separately when writing.
            userInfo.setUserPhoneNum(phone);

            String email = cursor.getString(cursor.getColumnIndex(columnNames[21]));
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(email))
                {
                    String decrypt = CipherUtils.decrypt(email);
                    if (!StringUtils2.isEmpty(decrypt))
                    {
                        email = decrypt;
                    }
                }
            }
            userInfo.getLoginResponse().email = email;
            userInfo.setUserEmail(email);

            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            userInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[7]));
            userInfo.getLoginResponse().vip.code = cursor.getString(cursor.getColumnIndex(columnNames[11]));
            userInfo.getLoginResponse().vip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[12]));
            userInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(columnNames[13]));
            userInfo.getLoginResponse().vip.level = cursor.getString(cursor.getColumnIndex(columnNames[20]));
            userInfo.getLoginResponse().vip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[22]));
            // userPwd holds status and surplus packed together. "1,30" splits into status "1" and
            // surplus "30", and a value with no comma gives "" for both.
            userInfo.getLoginResponse().vip.status = getTextBeforeComma(cursor.getString(cursor.getColumnIndex(columnNames[2])));
            userInfo.getLoginResponse().vip.surplus = getTextAfterComma(cursor.getString(cursor.getColumnIndex(columnNames[2])));

            userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
            userInfo.getLoginResponse().tennisVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[23]));
            userInfo.getLoginResponse().tennisVip.type = cursor.getString(cursor.getColumnIndex(columnNames[24]));
            userInfo.getLoginResponse().tennisVip.status = getTextBeforeComma(cursor.getString(cursor.getColumnIndex(columnNames[31])));
            userInfo.getLoginResponse().tennisVip.surplus = getTextAfterComma(cursor.getString(cursor.getColumnIndex(columnNames[31])));
            userInfo.getLoginResponse().tennisVip.level = cursor.getString(cursor.getColumnIndex(columnNames[27]));
            userInfo.getLoginResponse().tennisVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[28]));
            userInfo.getLoginResponse().tennisVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[29]));
            userInfo.getLoginResponse().tennisVip.code = cursor.getString(cursor.getColumnIndex(columnNames[30]));

            userInfo.getLoginResponse().funVip = new UserInfo.FunVip();
            userInfo.getLoginResponse().funVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[33]));
            userInfo.getLoginResponse().funVip.type = cursor.getString(cursor.getColumnIndex(columnNames[34]));
            userInfo.getLoginResponse().funVip.status = getTextBeforeComma(cursor.getString(cursor.getColumnIndex(columnNames[41])));
            userInfo.getLoginResponse().funVip.surplus = getTextAfterComma(cursor.getString(cursor.getColumnIndex(columnNames[41])));
            userInfo.getLoginResponse().funVip.level = cursor.getString(cursor.getColumnIndex(columnNames[37]));
            userInfo.getLoginResponse().funVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[38]));
            userInfo.getLoginResponse().funVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[39]));
            userInfo.getLoginResponse().funVip.code = cursor.getString(cursor.getColumnIndex(columnNames[40]));

            userInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
            userInfo.getLoginResponse().sportVip.vipType = cursor.getString(cursor.getColumnIndex(columnNames[42]));
            userInfo.getLoginResponse().sportVip.type = cursor.getString(cursor.getColumnIndex(columnNames[43]));
            userInfo.getLoginResponse().sportVip.status = getTextBeforeComma(cursor.getString(cursor.getColumnIndex(columnNames[50])));
            userInfo.getLoginResponse().sportVip.surplus = getTextAfterComma(cursor.getString(cursor.getColumnIndex(columnNames[50])));
            userInfo.getLoginResponse().sportVip.level = cursor.getString(cursor.getColumnIndex(columnNames[46]));
            userInfo.getLoginResponse().sportVip.autoRenew = cursor.getString(cursor.getColumnIndex(columnNames[47]));
            userInfo.getLoginResponse().sportVip.deadline = cursor.getString(cursor.getColumnIndex(columnNames[48]));
            userInfo.getLoginResponse().sportVip.code = cursor.getString(cursor.getColumnIndex(columnNames[49]));

            // An empty or malformed list column gives an empty list, never null.
            userInfo.getLoginResponse().mVipList = parseVipList(cursor.getString(cursor.getColumnIndex(columnNames[52])));
            userInfo.getLoginResponse().ptid = cursor.getString(cursor.getColumnIndex(columnNames[53]));
            userInfo.getLoginResponse().agenttype = cursor.getString(cursor.getColumnIndex(columnNames[54]));
            userInfo.getLoginResponse().pendantInfo = cursor.getString(cursor.getColumnIndex(columnNames[57]));
            userInfo.getLoginResponse().bind_type = cursor.getString(cursor.getColumnIndex(columnNames[58]));

            // jointime and isDegrade come from the JSON kept in extend_user_info. toJsonObject
            // returns null when that column is empty or malformed, and false is the fallback
            // passed for isDegrade.
            JSONObject jsonObject = toJsonObject(cursor.getString(cursor.getColumnIndex(columnNames[59])));
            userInfo.getLoginResponse().jointime = JsonUtils.optLong(jsonObject, "key_jointime");
            userInfo.getLoginResponse().isDegrade = JsonUtils.optBoolean(jsonObject, "key_degrade", false);

            PassportLog.log("PBUserTable--->", "cursor2User success");
        }
        return userInfo;
    }


    /**
     * Rebuilds a UserInfo from an object keyed by column names, the shape toValueMap produces,
     * field for field like cursorToUser. Returns null for a null or empty object, which
     * getLatestActiveUser treats as a cache miss. An is_login value outside USER_STATUS.values()
     * throws ArrayIndexOutOfBoundsException out to the caller, since getLatestActiveUser makes
     * this call outside its try blocks.
     */
    static UserInfo jsonToUser(JSONObject json)
    {
        if (json != null && json.length() != 0)
        {
            UserInfo userInfo = new UserInfo();
            int dbDataVersion = JsonUtils.optInt(json, columnNames[51]);
            userInfo.setDbDataVersion(dbDataVersion);
            PassportLog.log("PBUserTable--->", "dbDataVersion: " + dbDataVersion);

            String userAccount = JsonUtils.optString(json, columnNames[1]);
            // Decryption is applied only under the 980 marker; when it returns empty, the stored
            // text is kept as is.
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(userAccount))
                {
                    String decrypt = CipherUtils.decrypt(userAccount);
                    if (!StringUtils2.isEmpty(decrypt))
                    {
                        userAccount = decrypt;
                    }
                }
            }
            userInfo.setUserAccount(userAccount);
            userInfo.setLastIcon(JsonUtils.optString(json, columnNames[10]));
            userInfo.setAreaCode(JsonUtils.optString(json, columnNames[19]));
            userInfo.setCurrentDayDownloadCount(JsonUtils.optInt(json, columnNames[3]));
            userInfo.setUserStatus(
                    UserInfo.USER_STATUS.values()[JsonUtils.optInt(json, columnNames[8])]);

            userInfo.setLoginResponse(new com.iqiyi.passportsdk.model.UserInfo.LoginResponse());
            userInfo.getLoginResponse().setUserId(JsonUtils.optString(json, columnNames[4]));
            userInfo.getLoginResponse().uname = JsonUtils.optString(json, columnNames[5]);
            userInfo.getLoginResponse().cookie_qencry = JsonUtils.optString(json, columnNames[6]);
            userInfo.getLoginResponse().icon = JsonUtils.optString(json, columnNames[10]);
            userInfo.getLoginResponse().gender = JsonUtils.optString(json, columnNames[32]);
            userInfo.getLoginResponse().area_code = JsonUtils.optString(json, columnNames[19]);
            userInfo.getLoginResponse().province = JsonUtils.optString(json, "province");
            userInfo.getLoginResponse().city = JsonUtils.optString(json, "city");

            String phone = JsonUtils.optString(json, columnNames[18]);
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(phone))
                {
                    String decrypt = CipherUtils.decrypt(phone);
                    if (!StringUtils2.isEmpty(decrypt))
                    {
                        phone = decrypt;
                    }
                }
            }

            userInfo.getLoginResponse().phone = phone;
            userInfo.setUserPhoneNum(phone);

            String email = JsonUtils.optString(json, columnNames[21]);
            if (dbDataVersion == 980)
            {
                if (!StringUtils2.isEmpty(email))
                {
                    String decrypt = CipherUtils.decrypt(email);
                    if (!StringUtils2.isEmpty(decrypt))
                    {
                        email = decrypt;
                    }
                }
            }
            userInfo.getLoginResponse().email = email;
            userInfo.setUserEmail(email);

            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            userInfo.getLoginResponse().vip.deadline = JsonUtils.optString(json, columnNames[7]);
            userInfo.getLoginResponse().vip.code = JsonUtils.optString(json, columnNames[11]);
            userInfo.getLoginResponse().vip.vipType = JsonUtils.optString(json, columnNames[12]);
            userInfo.getLoginResponse().vip.type = JsonUtils.optString(json, columnNames[13]);
            userInfo.getLoginResponse().vip.level = JsonUtils.optString(json, columnNames[20]);
            userInfo.getLoginResponse().vip.autoRenew = JsonUtils.optString(json, columnNames[22]);
            userInfo.getLoginResponse().vip.status = getTextBeforeComma(JsonUtils.optString(json, columnNames[2]));
            userInfo.getLoginResponse().vip.surplus = getTextAfterComma(JsonUtils.optString(json, columnNames[2]));

            userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
            userInfo.getLoginResponse().tennisVip.vipType = JsonUtils.optString(json, columnNames[23]);
            userInfo.getLoginResponse().tennisVip.type = JsonUtils.optString(json, columnNames[24]);
            userInfo.getLoginResponse().tennisVip.status = getTextBeforeComma(JsonUtils.optString(json, columnNames[31]));
            userInfo.getLoginResponse().tennisVip.surplus = getTextAfterComma(JsonUtils.optString(json, columnNames[31]));
            userInfo.getLoginResponse().tennisVip.level = JsonUtils.optString(json, columnNames[27]);
            userInfo.getLoginResponse().tennisVip.autoRenew = JsonUtils.optString(json, columnNames[28]);
            userInfo.getLoginResponse().tennisVip.deadline = JsonUtils.optString(json, columnNames[29]);
            userInfo.getLoginResponse().tennisVip.code = JsonUtils.optString(json, columnNames[30]);

            userInfo.getLoginResponse().funVip = new UserInfo.FunVip();
            userInfo.getLoginResponse().funVip.vipType = JsonUtils.optString(json, columnNames[33]);
            userInfo.getLoginResponse().funVip.type = JsonUtils.optString(json, columnNames[34]);
            userInfo.getLoginResponse().funVip.status = getTextBeforeComma(JsonUtils.optString(json, columnNames[41]));
            userInfo.getLoginResponse().funVip.surplus = getTextAfterComma(JsonUtils.optString(json, columnNames[41]));
            userInfo.getLoginResponse().funVip.level = JsonUtils.optString(json, columnNames[37]);
            userInfo.getLoginResponse().funVip.autoRenew = JsonUtils.optString(json, columnNames[38]);
            userInfo.getLoginResponse().funVip.deadline = JsonUtils.optString(json, columnNames[39]);
            userInfo.getLoginResponse().funVip.code = JsonUtils.optString(json, columnNames[40]);

            userInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
            userInfo.getLoginResponse().sportVip.vipType = JsonUtils.optString(json, columnNames[42]);
            userInfo.getLoginResponse().sportVip.type = JsonUtils.optString(json, columnNames[43]);
            userInfo.getLoginResponse().sportVip.status = getTextBeforeComma(JsonUtils.optString(json, columnNames[50]));
            userInfo.getLoginResponse().sportVip.surplus = getTextAfterComma(JsonUtils.optString(json, columnNames[50]));
            userInfo.getLoginResponse().sportVip.level = JsonUtils.optString(json, columnNames[46]);
            userInfo.getLoginResponse().sportVip.autoRenew = JsonUtils.optString(json, columnNames[47]);
            userInfo.getLoginResponse().sportVip.deadline = JsonUtils.optString(json, columnNames[48]);
            userInfo.getLoginResponse().sportVip.code = JsonUtils.optString(json, columnNames[49]);

            // The list arrives as the same JSON array text stored in the database column and is
            // parsed the same way.
            userInfo.getLoginResponse().mVipList = parseVipList(JsonUtils.optString(json, columnNames[52]));
            userInfo.getLoginResponse().ptid = JsonUtils.optString(json, columnNames[53]);
            userInfo.getLoginResponse().agenttype = JsonUtils.optString(json, columnNames[54]);
            userInfo.getLoginResponse().pendantInfo = JsonUtils.optString(json, columnNames[57]);
            userInfo.getLoginResponse().bind_type = JsonUtils.optString(json, columnNames[58]);

            // In the map, extend_user_info is itself JSON text, so it is parsed a second time
            // here.
            JSONObject jsonObject = toJsonObject(JsonUtils.optString(json, columnNames[59]));
            userInfo.getLoginResponse().jointime = JsonUtils.optLong(jsonObject, "key_jointime");
            userInfo.getLoginResponse().isDegrade = JsonUtils.optBoolean(jsonObject, "key_degrade", false);

            PassportLog.log("PBUserTable--->", "cursor2UserFromJson success");
            return userInfo;
        } else
        {
            PassportLog.log("PBUserTable--->", "cursor2UserFromJson failed, as json is null or length == 0");
            return null;
        }
    }

    /**
     * Returns the text before the first comma of a packed "status,surplus" string, or "" for empty
     * input or no comma. Examples: "1,30" gives "1", ",30" gives "" and "a,b,c" gives "a".
     */
    public static String getTextBeforeComma(String pwdVip)
    {
        if (StringUtils2.isEmpty(pwdVip))
            return "";
        if (pwdVip.contains(","))
            return pwdVip.substring(0, pwdVip.indexOf(","));
        else
            return "";
    }

    /**
     * Fun counterpart of getVipString, for the funPwd column, with the same rules for missing
     * objects, empty parts and a null part.
     */
    public static String getFunVipString(UserInfo userinfo)
    {
        String s;
        if (userinfo.getLoginResponse() != null && userinfo.getLoginResponse().funVip != null)
        {
            String type = userinfo.getLoginResponse().funVip.status;
            String level = userinfo.getLoginResponse().funVip.surplus;
            if (StringUtils2.isEmpty(type) && StringUtils2.isEmpty(level))
            {
                s = "";
            } else
            {
                s = (new StringBuilder()).append(type).append(",").append(level).toString();
            }
        } else
        {
            s = "";
        }
        return s;
    }
}
