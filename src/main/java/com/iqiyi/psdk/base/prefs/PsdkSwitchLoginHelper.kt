/*
 * Keeps a short list of recent accounts for switching login, stored as one JSON array string under
 * a fixed key and file name through SpHelper. loadRecords parses that string into LoginInfoBean
 * objects, and saveRecords writes a whole list back, so every change is a full read-modify-write
 * of the stored array. saveLoginRecord drops any entry for the same user id, trims the list to
 * make room, and adds a new entry through addRecord and buildRecord. removeRecord only filters by
 * id. quitOldUser asks LoginManager to quit a user, and on success QuitOldUserCallback stores that
 * user with the returned key as its token.
 */
package com.iqiyi.psdk.base.prefs

import com.iqiyi.passportsdk.http.RequestCallback
import com.iqiyi.passportsdk.model.UserInfo
import com.iqiyi.passportsdk.request.JsonCallback
import com.iqiyi.passportsdk.utils.JsonUtils
import com.iqiyi.psdk.base.utils.PsdkUtils
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.passportsdk.login.LoginManager
import com.iqiyi.psdk.base.storage.SpHelper
import org.json.JSONArray
import org.json.JSONObject

class PsdkSwitchLoginHelper {

    companion object {

        var isSwitchOn = false

        /**
         * Builds a new list on each call, and an empty stored string gives an empty list. If
         * parsing throws part-way, the entries added so far are returned and the exception goes to
         * ErrorReporter.
         */
        fun loadRecords(): MutableList<LoginInfoBean> {
            val jsonString = readRecordsJson()
            val dataList: MutableList<LoginInfoBean> = ArrayList()
            if (StringUtils2.isEmpty(jsonString)) {
                return dataList
            }
            try {
                val jsonArray = JSONArray(jsonString)
                val len = jsonArray.length()
                for (i in 0 until len) {
                    val jsonObject = JsonUtils.optJSONObject(jsonArray, i)
                    val iconUrl = JsonUtils.getString(jsonObject, "user_icon")
                    val nickName = JsonUtils.getString(jsonObject, "user_name")
                    val vipLevel = JsonUtils.getString(jsonObject, "user_vip_level")
                    val phoneNum = JsonUtils.getString(jsonObject, "user_phone_num")
                    val userId = JsonUtils.getString(jsonObject, "user_id")
                    val userToken = JsonUtils.getString(jsonObject, "user_token")
                    val addTime = JsonUtils.optLong(jsonObject, "user_add_time")
                    val expireTime = JsonUtils.optLong(jsonObject, "user_expire_time")
                    // Arguments are positional, so phone comes before vip level to match the
                    // constructor. isUnderDelete and isChecked are left at false because
                    // saveRecords never writes them.
                    val bean = LoginInfoBean(
                        iconUrl,
                        nickName,
                        phoneNum,
                        vipLevel,
                        userId,
                        userToken,
                        addTime,
                        expireTime
                    )
                    dataList.add(bean)
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
            return dataList
        }

        /**
         * The key and file name must match the ones in saveRecords, or saved records will not be
         * read back.
         */
        private fun readRecordsJson(): String {
            return SpHelper.getStringFromSp(
                "psdk_switch_key",
                "",
                "com.velreren.video.psdk.switch"
            )
        }

        /**
         * Overwrites the stored array with dataList in its current order. Only the eight data
         * fields are written, and an empty list stores an empty JSON array.
         */
        fun saveRecords(dataList: List<LoginInfoBean>) {
            val jsonArray = JSONArray()
            for (data in dataList) {
                val jsonObject = JSONObject()
                JsonUtils.put(jsonObject, "user_icon",data.userIconUrl)
                JsonUtils.put(jsonObject, "user_name",data.userNickname)
                JsonUtils.put(jsonObject, "user_vip_level",data.userVipLevel)
                JsonUtils.put(jsonObject, "user_phone_num",data.userPhoneNum)
                JsonUtils.put(jsonObject, "user_id",data.userId)
                JsonUtils.put(jsonObject, "user_token",data.userToken)
                JsonUtils.put(jsonObject, "user_add_time",data.addTime)
                JsonUtils.put(jsonObject, "user_expire_time",data.expireTime)
                jsonArray.put(jsonObject)
            }
            SpHelper.putStringToSp(
                "psdk_switch_key",
                jsonArray.toString(),
                "com.velreren.video.psdk.switch"
            )
        }

        private const val MAX_RECORD_COUNT = 3

        /**
         * Callers rely on the list order, so a first login puts the new entry at the front and
         * other logins append it.
         */
        fun saveLoginRecord(
            userInfo: UserInfo,
            userToken: String,
            expireTime: Long,
            isFirstLogin: Boolean = false
        ) {
            val dataList = loadRecords()
            // On an empty list the entry gets the current time. If buildRecord returns null,
            // nothing is saved.
            if (dataList.isEmpty()) {
                addRecord(dataList, userInfo, userToken, expireTime, isFirstLogin)
                PassportLog.log(TAG, " dataList is empty , so add current userInfo")
                return
            }
            // On a non-empty list, a missing user id ends the call without writing anything.
            val uid = userInfo.loginResponse?.userId ?: return
            val iterator = dataList.iterator()
            // Stays at the current time when no entry matches or when isFirstLogin is true.
            // Otherwise it takes the old entry's add time.
            var oldAddTime = System.currentTimeMillis()
            // Every matching entry is removed, and when several match, the add time of the last
            // one is the one kept.
            while (iterator.hasNext()) { // 倘若历史记录中有相同的用户，先让旧的出去
                val next = iterator.next()
                if (next.userId == uid) {
                    if (!isFirstLogin) {
                        oldAddTime = next.addTime
                    }
                    iterator.remove()
                }
            }
            // The list is only sorted when it is full. Example: with add times 100, 300 and 200
            // and a new user, the list becomes 300, 200, 100. The entry at 100 is dropped, and the
            // appended entry brings the count back to three.
            if (dataList.size >= MAX_RECORD_COUNT) { // 倘若超过3个，我们按照添加时间倒序排列后，移除最后一位
                if (dataList.size > 1) {
                    dataList.sortByDescending { it.addTime }
                }
                dataList.removeAt(dataList.size - 1)
                PassportLog.log(TAG, " dataList exceed MAX_RECORD_COUNT , so remove last one")
            }
            // 添加新增的条目
            addRecord(dataList, userInfo, userToken, expireTime, isFirstLogin, oldAddTime)
        }

        /**
         * Inserts the bean only when buildRecord succeeds, then saves the whole list. A null bean
         * leaves storage as it was. The default addTime is used only on the empty-list path of
         * saveLoginRecord.
         */
        private fun addRecord(
            dataList: MutableList<LoginInfoBean>,
            userInfo: UserInfo?,
            userToken: String,
            expireTime: Long,
            isFirstLogin: Boolean,
            addTime: Long = System.currentTimeMillis()
        ) {
            val bean = buildRecord(userInfo, userToken, expireTime, addTime)
            if (bean != null) {
                if (isFirstLogin) {
                    dataList.add(0, bean)
                } else {
                    dataList.add(bean)
                }
                saveRecords(dataList)
            }
        }

        /**
         * Returns null when userInfo or its loginResponse is null. vipLevel is taken from the last
         * mVipList item whose type passes PsdkUtils.isVipFieldValid and whose status
         * StringUtils2.parseIntSafe turns into a value above zero. If no item qualifies, vipLevel
         * stays empty. Null icon, name, phone or id become empty strings.
         */
        private fun buildRecord(
            userInfo: UserInfo?,
            token: String,
            expireTime: Long,
            addTime: Long
        ): LoginInfoBean? {
            userInfo ?: return null
            val loginResponse = userInfo.loginResponse ?: return null
            var vipLevel = ""
            loginResponse?.mVipList?.forEach {
                if (PsdkUtils.isVipFieldValid(it.type) && StringUtils2.parseIntSafe(it.status) > 0) {
                    vipLevel = it.level
                }
            }
            return LoginInfoBean(
                loginResponse.icon ?: "",
                loginResponse.uname ?: "",
                loginResponse.phone ?: "",
                vipLevel,
                loginResponse.userId ?: "",
                token,
                addTime,
                expireTime
            )
        }

        /**
         * Drops every entry whose userId equals the given user's id and saves what is left.
         * Nothing is written when the id is missing or the stored list is empty.
         */
        fun removeRecord(userInfo: UserInfo) {
            val uid = userInfo?.loginResponse?.userId ?: return
            val dataList = loadRecords()
            if (dataList.isEmpty()) {
                return
            }
            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.userId == uid) {
                    iterator.remove()
                }
            }
            saveRecords(dataList)
        }

        private const val TAG = "PsdkSwitchLoginHelper: "

        /**
         * Sends this user's cookie_qencry to LoginManager.quitUser. Any record update happens
         * later in QuitOldUserCallback.
         */
        fun quitOldUser(lastUserInfo: UserInfo, callback: RequestCallback<String>?) {
            LoginManager.getInstance().quitUser(
                lastUserInfo.loginResponse.cookie_qencry,
                QuitOldUserCallback(lastUserInfo, callback)
            )
        }

        /**
         * Calls the optional caller callback only after the record is saved. A failure and a
         * network error both reach the caller as onFailed(null) and save nothing.
         */
        class QuitOldUserCallback(val lastUserInfo: UserInfo, val callback: RequestCallback<String>?) :
            JsonCallback<JSONObject> {

            override fun onSuccess(data: JSONObject?) {
                // opt_key becomes the stored userToken and expire becomes expireTime. isFirstLogin
                // stays false, so an existing entry for this user keeps its add time and goes to
                // the end of the list.
                val optKey = JsonUtils.getString(data, "opt_key")
                val expireTime = JsonUtils.optLong(data, "expire")
                saveLoginRecord(lastUserInfo, optKey, expireTime)
                callback?.onSuccess("")
            }

            override fun onFailed(msg: String?, code: String?) {
                PassportLog.log(TAG, "quitOldUserAndSaveOptKey failed : ${code}")
                callback?.onFailed(null)
            }

            override fun onNetworkError(ex: Throwable?) {
                PassportLog.log(TAG, "quitOldUserAndSaveOptKey on net error")
                callback?.onFailed(null)
            }
        }

    }

}
