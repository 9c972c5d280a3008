/*
 * Declares the account and session operations of the passport layer: login entry points, session
 * and token access, binding and VIP checks, listener registration, pingback and statistics sends,
 * and many key-value reads and writes. Getters and boolean checks return synchronously. Every
 * method that takes a Callback is void and declares its result through the Callback's type
 * parameter instead. The interface keeps no state and declares no call order. Eight methods match
 * PassportExtApi signatures exactly, so a class implementing both supplies each of them once.
 */
package org.velreren.video.module.external.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface PassportApi {

    String getSecret();

    /**
     * A Callback<Void> can only be handed null, so it carries no result value.
     */
    void revokeAuth(Callback<Void> callback);

    String getUserType();

    void unbindPhone(Callback<Void> callback);

    String getEmail();

    void clearLegacyData();

    void clearCache();

    boolean isLoggedIn();

    void onSessionStart();

    String getUid();

    boolean isSportAutoRenew();

    String getLoginName();

    int getLoginType();

    boolean isAdultVerified();

    void refreshSession();

    boolean isDeviceVerified();

    boolean isFirstLogin();

    void resetState();

    String getBirthday();

    String getSessionKey();

    String getNickname();

    String getAuthCookie();

    void resetPassword();

    /**
     * Returns a long with no declared unit or epoch; the same holds for getZeroTime and
     * getUpdateTime.
     */
    long getLastLoginTime();

    boolean isAuthorized();

    JSONObject getUserJson();

    boolean isSportVipExpired();

    String getRegion();

    String getLoginToken();

    boolean isWeiboBound();

    String getFingerprint();

    String getAvatarUrl();

    @Deprecated
    void clearOldState();

    void clearState();

    String getIdentifier();

    @Deprecated
    void saveUser();

    boolean isVipValid();

    boolean isSyncEnabled();

    boolean isBound();

    boolean isBoundLegacy();

    boolean isSecureLogin();

    boolean isTokenValid();

    /**
     * Returns the concrete LinkedList type, so implementations cannot substitute another List and
     * callers may use its Deque operations.
     */
    LinkedList<String> getDeviceIds();

    boolean isQqBound();

    String getUserName();

    void resetKeys();

    boolean isPhoneBound();

    boolean isSmsEnabled();

    String getStatusText(boolean useOriginTip);

    void resetFlag();

    void setLoginState(int state);

    void sendPingback(int type, String block, int position, int action);

    /**
     * Has the same signature as PassportExtApi.sendExtraWarn; a class implementing both interfaces
     * satisfies both with one method.
     */
    void sendExtraWarn(int code, Callback<String> callback);

    void launchLogin(Activity activity);

    /**
     * Takes a Context, but nothing in the interface forces this call before the others; ordering
     * rests with the implementation.
     */
    void initSdk(Context context);

    void openPage(Context context, int page, String id, String source);

    void openLogin(Context context, Bundle bundle);

    /**
     * Raw Callback, so the compiler ties no result type to it; openLoginForMiniProgram takes its
     * callback the same way.
     */
    void openLoginForResult(Context context, Bundle bundle, Callback callback);

    void bindListener(Context context, PassportConfig config, LogoutListener listener);

    void requestValue(Context context, String key, int type, Callback<String> callback);

    /**
     * userId and ptid are both Strings, so swapping them still compiles.
     */
    void loginWithPair(Context context, String userId, String ptid);

    void loginWithParams(Context context, String bizId, String from, int loginType, String userId);

    void fetchJsonObject(Context context, Callback<JSONObject> callback);

    void openLoginForMiniProgram(Context context, Callback callback, String id);

    /**
     * Has the same parameter list as loginWithBundleCallback, so the two can only be told apart by
     * name, never by overloading.
     */
    void loginWithBundle(Bundle bundle, Callback<PassportExBean> callback);

    void sendExtraRequest(PassportExBean bean, Callback<String> callback);

    void setUserInfo(UserInfo userInfo);

    /**
     * Counterpart of removeListener; the interface does not state whether adding the same listener
     * twice registers it twice.
     */
    void addListener(LogoutListener listener);

    void setRequestCallback(RequestCallback requestCallback);

    void saveValue(String key, String value);

    /**
     * Takes four positional Strings of one type, so the compiler cannot catch swapped arguments;
     * sendStatistics below takes five.
     */
    void setPingbackParams(String first, String second, String third, String fourth);

    void sendStatistics(String first, String second, String third, String fourth, String fifth);

    void requestPair(String key, String ptid, Callback<String> callback);

    void sendExtraKey(String field, Callback<PassportExBean> callback);

    /**
     * Requires a TreeMap, so the map's keys are iterated in sorted order and a HashMap argument
     * will not compile.
     */
    void addCommonParams(TreeMap<String, String> configs);

    void fetchStringAsync(Callback<String> callback);

    void checkVipStatus(boolean flag, Callback<Void> callback);

    boolean isClientKey(String id);

    boolean isNewUser();

    boolean isAutoLogin();

    String getBindPhone();

    String getKeyValue(String key);

    String getDisplayText(boolean includeVipInfo);

    void bindActivity(Activity activity);

    void fetchContextJson(Context context, Callback<JSONObject> callback);

    void loginWithBundleCallback(Bundle bundle, Callback<PassportExBean> callback);

    void handleExtraRequest(PassportExBean bean, Callback<Void> callback);

    void removeListener(LogoutListener listener);

    void updateValue(String key, String value);

    void fetchClientValueFor(String id, Callback<String> callback);

    void fetchFieldString(Callback<String> callback);

    boolean isUserBeanSet();

    boolean isStateSet();

    String getCountryCode();

    void fetchFieldValue(Context context, Callback<String> callback);

    void sendRemoveKey(String key, Callback<String> callback);

    void fetchKeysValue(Callback<String> callback);

    void setEnvFlag(boolean flag);

    boolean isExists(String key);

    boolean isSportVip();

    boolean isLegacyStrategy();

    /**
     * Takes the type as a String; the interface lists no valid values.
     */
    UserInfo.VipListBean getVipListBeanByType(String type);

    String getGroupText(boolean includeVipInfo);

    void fetchGroupData(Context context, Callback<Void> callback);

    void sendEnvKey(String field, Callback<Void> callback);

    void fetchEnvString(Callback<String> callback);

    boolean isEnvReady();

    boolean isFieldReady();

    String getEnvironment();

    String getEnvName();

    void fetchClientValue(Context context, Callback<String> callback);

    void sendFieldKey(String value, Callback<Void> callback);

    void fetchUserString(Callback<String> callback);

    void setRegionFlag(boolean flag);

    boolean isEnvKey(String envName);

    String getHashValue();

    boolean isIdentifierReady();

    String getTokenFor(String id);

    void fetchEnvValue(Context context, Callback<String> callback);

    void deleteKey(String key, Callback<Void> callback);

    void fetchPathString(Callback<String> callback);

    void setGroupFlag(boolean flag);

    boolean isDebugMode();

    boolean isIdentifierSynced();

    boolean isDeleted();

    String getAuthCookieFor(String id);

    String getTipText(boolean includeVipInfo);

    void resetIdentifier();

    void sendIdentifier(String id, Callback<String> callback);

    void fetchHashString(Callback<String> callback);

    int getGroupCount();

    UserInfo.VipListBean getGroupVip();

    int getRequestCode();

    String getUserId();

    String getHashId();

    void setHash(String hash);

    void sendHashKey(String id, Callback<String> callback);

    void fetchExtraJson(Callback<String> callback);

    String getDefaultName();

    String getClientId();

    void sendUserKey(String key, Callback<String> callback);

    /**
     * Delivers a boxed Integer, and unboxing a null result throws NullPointerException; the same
     * applies to the Boolean from checkSecurityStatus.
     */
    void fetchIdentifier(Callback<Integer> callback);

    boolean isIdentifierSet(String id);

    boolean isStateReady();

    boolean isRegionSet();

    /**
     * Both this method and getCachedUserInfo return UserInfo; the interface leaves open whether
     * they return the same instance.
     */
    UserInfo getUserInfo();

    void setUserKey(String userId);

    void handleKey(String key, Callback<String> callback);

    void fetchExtraValue(Callback<String> callback);

    UserInfo getCachedUserInfo();

    boolean isMessageEnabled();

    int getCount();

    String getFieldValue(String fieldName);

    void requestUserProfile(String key, Callback<JSONObject> callback);

    void refreshUser();

    void removeKey(String key);

    void requestString(String apiName, Callback<String> callback);

    void clearKeys(Callback<Void> callback);

    boolean isZeroSet();

    /**
     * Unlike the Callback-based fetch methods, this one returns its JSONObject directly to the
     * caller.
     */
    JSONObject fetchKeysJson();

    void sendGroupKey(String field, Callback<String> callback);

    void fetchNameJson(Callback<JSONObject> callback);

    boolean isExtraReady();

    boolean isRegionKey(String regionName);

    String getUserIcon();

    String getMessageValue();

    String getGroupValue(String fieldName);

    /**
     * The result type is the nested UserInfo.LoginResponse, so the callback depends on that
     * passport SDK model.
     */
    void loginByToken(String token, Callback<UserInfo.LoginResponse> callback);

    void fetchMessageJson(Callback<JSONObject> callback);

    String getRegionName();

    void setHashKey(String key);

    void clearExtraKey(String key, Callback<Void> callback);

    void fetchRegion(Callback<Void> callback);

    boolean isExtraSynced();

    String getExtraValue(String key);

    void fetchExtraName(Callback<String> callback);

    boolean isExtraSet();

    void removePath(String path);

    void fetchZeroFlag(Callback<Void> callback);

    boolean isExtraRegionSet();

    boolean isVerified();

    void clearExtraAll(Callback<Void> callback);

    boolean isLocked();

    boolean isExtraKey(String key);

    String getOwner();

    @Deprecated
    void clearLegacyState();

    void fetchExtraRegion(Callback<String> callback);

    boolean isExpired();

    long getZeroTime();

    void fetchConfigJson(Callback<JSONObject> callback);

    boolean isActive();

    void requestBindInfo(Callback<UserBindInfo> callback);

    boolean isPending();

    void switchAccount();

    void logoutLocal();

    void fetchUserBean(Callback<PassportExBean> callback);

    boolean isAvailable();

    int getExtraVersion();

    void fetchExtraJsonList(Callback<PassportExBean> callback);

    /**
     * Returns a Bundle with no declared keys; callers must learn them from the implementation.
     */
    Bundle getCmccAppInfo();

    void checkSecurityStatus(Callback<Boolean> callback);

    void refreshGroup();

    void clearBindInfo();

    boolean isSupported();

    void refreshToken(Callback<Void> callback);

    boolean isInitialized();

    long getUpdateTime();

}
