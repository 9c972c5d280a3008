/*
 * Acts as the UserInfoProvider backed by UserTable, passing dbFlag on every call. getUserInfo
 * reads the latest active user. It returns that user with its auth filled in when logged in, or a
 * copy holding only account display fields when logged out. setUserInfo queues an asynchronous
 * save on DbTaskQueue, first hopping to the main handler when the calling thread has no Looper.
 */
package com.iqiyi.psdk.base.storage;

import android.os.Looper;

import com.iqiyi.passportsdk.bridge.UserInfoProvider;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.basecore.db.AbstractDbTask;
import org.velreren.basecore.db.DbTaskQueue;

public class UserCache implements UserInfoProvider {
    /**
     * This is passed unchanged to both UserTable calls.
     */
    private boolean dbFlag = false;

    public UserCache() {

    }

    public UserCache(boolean dbFlag) {
        this.dbFlag = dbFlag;
    }

    @Override
    public UserInfo getUserInfo() {
        // Statistics start before the database read.
        LoginPingback.startStatistics("psdk_db", "photlogin");
        // The result is dereferenced directly, so getLatestActiveUser must not return null.
        UserInfo info = UserTable.getLatestActiveUser(dbFlag);
        UserInfo tempInfo;
        if (info.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            PassportLog.log("PBUserCache-->", "user is login");
            // The object from UserTable itself is returned and mutated by setAuth, not a copy.
            tempInfo = info;
            if (info.getLoginResponse() != null) {
                tempInfo.setAuth(info.getLoginResponse().cookie_qencry);
            }
        } else {
            PassportLog.log("PBUserCache-->", "user is logout");
            // 未登录时只保留账号相关的展示信息
            tempInfo = new UserInfo();
            tempInfo.setUserAccount(info.getUserAccount());
            tempInfo.setLastIcon(info.getLastIcon());
            tempInfo.setAreaCode(info.getAreaCode());
            tempInfo.setUserPhoneNum(info.getUserPhoneNum());
            tempInfo.setUserEmail(info.getUserEmail());
            // An empty LoginResponse keeps getLoginResponse non-null for callers of a logged-out
            // user.
            tempInfo.setLoginResponse(new UserInfo.LoginResponse());

            // The sign marks an earlier login. The failure is reported once and the sign is
            // cleared, so later logged-out reads do not report again.
            if (PassportPrefs.getPsdkLoginSign()) {
                PingbackContext.getInstance().setPageInfo("DB_ERROR", "lastLogin_nowLogout", "psdk_db");
                LoginPingback.reportPhotLoginFailed("psdk_db");
                PassportPrefs.setPsdkLoginSign(false);
            }
        }
        return tempInfo;

    }

    @Override
    public void setUserInfo(final UserInfo userInfo) {
        // A thread without a Looper posts the save to the main handler.
        if (Looper.myLooper() == null) {
            StringUtils2.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveUserInfoToDb(userInfo);
                }
            });
        } else {
            saveUserInfoToDb(userInfo);
        }
    }

    private void saveUserInfoToDb(final UserInfo userInfo) {
        // The write runs later on the queue, so setUserInfo returns before the row is saved.
        DbTaskQueue.submit(new AbstractDbTask(null) {
            @Override
            protected void process() {
                UserTable.saveOrUpdate(userInfo, dbFlag);
            }
        });
    }
}
