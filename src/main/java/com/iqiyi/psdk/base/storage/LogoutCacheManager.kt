/*
 * Caches full user info per uid in SpHelper and keeps a separate index of at most three uids, each
 * with the time it was recorded. saveUserInfo first updates the index through recordUid, then
 * writes the user as JSON under the uid as its key. recordUid refreshes an existing uid's time in
 * place, appends a new uid, or overwrites the oldest slot after removing that uid's cached entry.
 * loadUserInfo reads the JSON back through UserTable.jsonToUser.
 */
package com.iqiyi.psdk.base.storage

import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.passportsdk.utils.JsonUtils
import com.iqiyi.psdk.base.prefs.ErrorReporter
import com.iqiyi.psdk.base.prefs.PassportLog
import com.iqiyi.psdk.base.prefs.StringUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LogoutCacheManager {

    companion object {

        private const val TAG = "PbLogoutCacheInfo: "


    }

    /**
     * 1、记录 uid 与 time
     * 2、如果记录中已经有该 uid 则更新记录
     * 3、如果不存在 uid 且记录个数 < 3 ，直接新增
     * 4、如果不存在 uid 且记录个数 >= 3 ，删除数据文件中最旧的记录，并且新增当前记录
     */
    private fun recordUid(uid: String) {
        // Each index entry holds key_uid and key_record_time.
        val records: JSONArray = loadRecords()
        if (containsUid(records, uid)) {
            // Passing the same uid as old and new rewrites its slot with a fresh time.
            updateUidRecord(records, uid, uid)
            return
        }

        if (records.length() < 3) {
            putRecord(records, uid)
        } else {
            // Example: with times 50, 20 and 80, the uid recorded at 20 is chosen. Its cached info
            // is removed, and its slot gets the new uid stamped with the current time.
            val oldUid = findOldestUid(records)
            removeRecord(oldUid)
            updateUidRecord(records, oldUid, uid)
        }
    }

    private fun removeRecord(uid: String) {
        SpHelper.remove(uid)
    }

    /**
     * Returns early when the uid is empty. The index is updated before the user map is written, so
     * the evicted uid's data is already gone when the new user is stored.
     */
    fun saveUserInfo(userInfo: UserInfo) {
        val uid = userInfo.loginResponse?.userId
        if (StringUtils2.isEmpty(uid)) {
            PassportLog.log(TAG, "uid is empty, so return")
            return
        }
        if (uid != null) {
            // 记录 uid 和更新时间，同时删除超过最大限制外的数据
            recordUid(uid)
            // 以 uid 为 key 存储到本地的 sp 中
            val userInfoJson: MutableMap<String, String> = UserTable.toValueMap(userInfo)
            saveUserInfoMap(uid, userInfoJson)
        }
    }

    /**
     * Returns null for an empty uid, a missing entry, or JSON that fails to parse. A parse failure
     * is also reported.
     */
    fun loadUserInfo(uid: String?): UserInfo? {
        if (StringUtils2.isEmpty(uid)) {
            return null
        }
        val json = SpHelper.getString(uid, "")
        if (StringUtils2.isEmpty(json)) {
            return null
        }
        try {
            val jsonObject = JSONObject(json)
            return UserTable.jsonToUser(jsonObject)
        } catch (e: JSONException) {
            ErrorReporter.report(e)
        }
        return null
    }

    // 保存所有的 uid 和记录时间到本地 sp 文件中
    private fun saveRecords(records: JSONArray) {
        // The key and file name must match the ones in loadRecords.
        SpHelper.putStringToSp(
            "key_record_time_and_uid",
            records.toString(),
            "com.velreren.passport.logout.cache"
        )
    }

    // 保存当前的 userInfo 信息到本地 sp 文件中
    private fun saveUserInfoMap(uid: String?, userInfoMap: MutableMap<String, String>) {
        try {
            // The string map becomes one JSON object stored under the uid. A NullPointerException
            // here is reported rather than thrown.
            val jsonObject = JSONObject(userInfoMap as Map<String, String>)
            SpHelper.saveString(uid, jsonObject.toString())
        } catch (e: NullPointerException) {
            ErrorReporter.report(e)
        }
    }

    /**
     * Scans the array in order, and entries without key_uid do not match a non-empty uid.
     */
    private fun containsUid(records: JSONArray, uid: String): Boolean {
        val len = records.length()
        for (i in 0 until len) {
            val jsonObject = JsonUtils.optJSONObject(records, i)
            val recordUid = JsonUtils.getString(jsonObject, "key_uid")
            if (uid == recordUid) {
                return true
            }
        }
        return false
    }

    /**
     * Replaces the first entry whose key_uid equals oldUid with a fresh entry for newUid stamped
     * with the current time. If no entry matches, nothing changes and nothing is saved.
     */
    private fun updateUidRecord(records: JSONArray, oldUid: String, newUid: String) {
        var position: Int? = null
        val len = records.length()
        for (i in 0 until len) {
            val jsonObject = JsonUtils.optJSONObject(records, i)
            val uid = JsonUtils.getString(jsonObject, "key_uid")
            if (oldUid == uid) {
                position = i
                break
            }
        }
        if (position != null) {
            putRecord(records, newUid, position)
        }
    }

    /**
     * With a position, JSONArray.put replaces the entry at that index; without one it appends.
     * Either way, the whole array is saved at once.
     */
    private fun putRecord(records: JSONArray, uid: String, position: Int? = null) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("key_record_time", System.currentTimeMillis())
            jsonObject.put("key_uid", uid)
            if (position != null) {
                records.put(position, jsonObject)
            } else {
                records.put(jsonObject)
            }
            saveRecords(records)
        } catch (e: JSONException) {
            ErrorReporter.report(e)
        }
    }

    /**
     * The first entry seeds the minimum, and a later entry replaces it only with a strictly
     * smaller time, so ties keep the earlier entry.
     */
    private fun findOldestUid(records: JSONArray): String {
        val len = records.length()
        var recordTime: Long = 0
        var recordUid = ""
        for (i in 0 until len) {
            val jsonObject = JsonUtils.optJSONObject(records, i)
            val time = JsonUtils.optLong(jsonObject, "key_record_time")
            val uid = JsonUtils.getString(jsonObject, "key_uid")
            if (i == 0 || time < recordTime) {
                recordTime = time
                recordUid = uid
            }
        }
        return recordUid
    }

    /**
     * An empty or unparsable stored string yields a new empty array. The next putRecord then
     * overwrites the stored index with that fresh array.
     */
    private fun loadRecords(): JSONArray {
        val recordsJson = SpHelper.getStringFromSp(
            "key_record_time_and_uid",
            "", "com.velreren.passport.logout.cache"
        )
        if (StringUtils2.isEmpty(recordsJson)) {
            return JSONArray()
        }
        try {
            return JSONArray(recordsJson)
        } catch (e: JSONException) {
            // 解析失败时返回空的记录
        }
        return JSONArray()
    }
}
