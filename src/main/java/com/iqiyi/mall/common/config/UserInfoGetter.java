/*
 * Process-wide singleton holding the signed-in user's details, with most identity fields mirrored
 * in AppPrefs. Persisted getters reload a field from AppPrefs whenever it is null or empty,
 * defaulting to "", and their setters write both the field and AppPrefs, so values survive
 * restarts. Login state is just a non-empty auth cookie, the two fans flags are reread from
 * AppPrefs on every call, and role, fans count, group name, button status, VIP level and email
 * stay in memory only. Locking mixes the instance monitor and the class monitor, and some
 * accessors take neither.
 */
package com.iqiyi.mall.common.config;

import android.text.TextUtils;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.notify.NotificationUtil;

public class UserInfoGetter {

    /**
     * AppPrefs keys; note that KEY_USERID backs uId (getUID) while KEY_FANFAN_USERID backs userId
     * (getUserId).
     */
    protected final String KEY_AUTHCOOKIE = "key_authcookie";
    protected final String KEY_USERID = "key_userid";
    protected final String KEY_FANFAN_USERID = "key_ffuserid";
    protected final String KEY_ICON = "key_icon";
    protected final String KEY_FANS_STATION = "key_fansstation";
    protected final String KEY_FANS_CERTIFIED = "key_fanscertified";
    protected final String KEY_NICK_NAME = "key_nickname";
    protected final String KEY_STAR_ICON = "key_star_icon";
    protected final String KEY_STAR_NAME = "key_star_name";
    protected final String KEY_STAR_ID = "key_star_id";

    protected volatile String nickName;
    protected volatile String email;
    protected volatile String icon;
    protected volatile String userId;
    protected volatile String uId;

    /**
     * Only caches of the last read or write; isFansCertified and isFansStation overwrite them from
     * AppPrefs on each call.
     */
    protected boolean isFansCertified;
    protected boolean isFansStation;

    protected String fansGroupName;
    protected String role;
    protected String fansNum;
    protected String buttonStatus;


    protected String starId;
    protected String starName;
    protected String starIcon;

    protected volatile String authCookie;


    private UserInfoGetter() {
        // Preloads the cookie so hasLogin can answer from memory; getUserAuthCookie still reloads
        // it whenever it is empty.
        authCookie = AppPrefs.getInstance().getString(KEY_AUTHCOOKIE, "");
    }

    private static final class InstanceHolder {
        private static final UserInfoGetter INSTANCE = new UserInfoGetter();

    }

    public static UserInfoGetter getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Each setter here also writes null to AppPrefs, except setEmail, which is memory only; role,
     * fans flags, group name, fans count, button status and VIP level are left as they are.
     * setStarId(null) posts no star-changed event because the new id is empty.
     */
    public synchronized void clear() {
        setUserAuthCookie(null);
        setEmail(null);
        setNickName(null);
        setUID(null);
        setUserId(null);
        setStarId(null);
        setStarIcon(null);
        setStarName(null);
        setIcon(null);
    }

    public String getButtonStatus() {
        return buttonStatus;
    }

    public synchronized String getEmail() {
        return email;
    }

    public String getFansGroupName() {
        return fansGroupName;
    }

    public String getFansNum() {
        return fansNum;
    }

    public String getIcon() {
        // Null or empty triggers a reload with default "", so after a set to null the next get
        // returns whatever AppPrefs gives for the key instead of null.
        if (TextUtils.isEmpty(icon)) {
            icon = AppPrefs.getInstance().getString(KEY_ICON, "");
        }
        return icon;
    }

    public synchronized String getNickName() {
        if (TextUtils.isEmpty(nickName)) {
            nickName = AppPrefs.getInstance().getString(KEY_NICK_NAME, "");
        }
        return nickName;
    }

    public String getRole() {
        return role;
    }

    public String getStarIcon() {
        if (TextUtils.isEmpty(starIcon)) {
            starIcon = AppPrefs.getInstance().getString(KEY_STAR_ICON, "");
        }
        return starIcon;
    }

    public String getStarId() {
        if (TextUtils.isEmpty(starId)) {
            starId = AppPrefs.getInstance().getString(KEY_STAR_ID, "");
        }
        return starId;
    }

    public String getStarName() {
        if (TextUtils.isEmpty(starName)) {
            starName = AppPrefs.getInstance().getString(KEY_STAR_NAME, "");
        }
        return starName;
    }

    public synchronized String getUID() {
        // Holds the instance monitor from the synchronized method and then the class monitor;
        // setUID takes only the class monitor, so the class lock is what orders a read against a
        // write.
        synchronized (UserInfoGetter.class) {
            if (TextUtils.isEmpty(uId)) {
                uId = AppPrefs.getInstance().getString(KEY_USERID, "");
            }
            return uId;
        }
    }

    public  synchronized String getUserAuthCookie() {
        synchronized (UserInfoGetter.class) {
            if (TextUtils.isEmpty(authCookie)) {
                authCookie = AppPrefs.getInstance().getString(KEY_AUTHCOOKIE, "");
            }
            return authCookie;
        }
    }

    public  synchronized String getUserId() {
        synchronized (UserInfoGetter.class) {
            if (TextUtils.isEmpty(userId)) {
                // Reads KEY_FANFAN_USERID, not KEY_USERID.
                userId = AppPrefs.getInstance().getString(KEY_FANFAN_USERID, "");
            }
            return userId;
        }
    }

    public boolean isVip() {
        // Returns false whatever vipLevel holds.
        return false;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    protected volatile String vipLevel;


    public boolean hasLogin() {
        // Goes through getUserAuthCookie, so a cookie stored in AppPrefs counts even if the field
        // was emptied.
        String cookie = getUserAuthCookie();
        return !TextUtils.isEmpty(cookie);
    }

    public boolean isFansCertified() {
        isFansCertified = AppPrefs.getInstance().getBoolean(KEY_FANS_CERTIFIED, false);
        return isFansCertified;
    }

    public boolean isFansStation() {
        isFansStation = AppPrefs.getInstance().getBoolean(KEY_FANS_STATION, false);
        return isFansStation;
    }

    public void setButtonStatus(String buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public  void setEmail(String email) {
        synchronized (UserInfoGetter.class) {
            this.email = email;
        }
    }

    public void setFansCertified(boolean fansCertified) {
        synchronized (UserInfoGetter.class) {
            this.isFansCertified = fansCertified;
        }
        // isFansCertified reads AppPrefs, not the field, so it reflects this call only once this
        // put has run.
        AppPrefs.getInstance().putBoolean(KEY_FANS_CERTIFIED, fansCertified);
    }

    public void setFansGroupName(String fansGroupName) {
        this.fansGroupName = fansGroupName;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;

    }

    public void setFansStation(boolean fansStation) {
        synchronized (UserInfoGetter.class) {
            this.isFansStation = fansStation;
        }
        AppPrefs.getInstance().putBoolean(KEY_FANS_STATION, fansStation);
    }

    public  void setIcon(String icon) {
        synchronized (UserInfoGetter.class) {
            this.icon = icon;
        }
        AppPrefs.getInstance().putString(KEY_ICON, icon);
    }

    public  void setNickName(String nickName) {
        synchronized (UserInfoGetter.class) {
            this.nickName = nickName;
        }
        AppPrefs.getInstance().putString(KEY_NICK_NAME, nickName);
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStarIcon(String starIcon) {
        this.starIcon = starIcon;
        AppPrefs.getInstance().putString(KEY_STAR_ICON, starIcon);
    }

    public void setStarId(String starId) {
        // Posts EVENT_STAR_CHANGED with the new id only when the old field and new id are both
        // non-empty and differ: "12" to "34" posts "34", while "" to "34" posts nothing. It checks
        // the field directly, so in a fresh process before getStarId has loaded it, a change posts
        // nothing.
        if (!TextUtils.isEmpty(this.starId) && !TextUtils.isEmpty(starId) && !this.starId.equals(starId)) {
            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_STAR_CHANGED, starId);
        }
        this.starId = starId;
        AppPrefs.getInstance().putString(KEY_STAR_ID, starId);
    }

    public void setStarName(String starName) {
        this.starName = starName;
        AppPrefs.getInstance().putString(KEY_STAR_NAME, starName);
    }

    public  void setUID(String uId) {
        synchronized (UserInfoGetter.class) {
            this.uId = uId;
            // Field and stored value are both written under the class lock that getUID also takes.
            AppPrefs.getInstance().putString(KEY_USERID, uId);
        }
    }

    public  void setUserAuthCookie(String uCookie) {
        synchronized (UserInfoGetter.class) {
            this.authCookie = uCookie;
            AppPrefs.getInstance().putString(KEY_AUTHCOOKIE, uCookie);
        }
    }

    public  void setUserId(String userId) {
        synchronized (UserInfoGetter.class) {
            this.userId = userId;
            AppPrefs.getInstance().putString(KEY_FANFAN_USERID, userId);
        }
    }

    /**
     * Memory only and unsynchronized; clear() leaves it as is and isVip does not read it.
     */
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
