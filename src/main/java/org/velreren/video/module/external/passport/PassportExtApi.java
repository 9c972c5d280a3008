/*
 * Declares a second set of passport operations, most of which return a boolean or hand their
 * result to a Callback. Eight of them match PassportApi signatures exactly: sendExtraWarn,
 * sendExtraKey, fetchExtraValue, isExtraKey, clearExtraKey, fetchExtraName, fetchExtraJson and
 * fetchExtraRegion. A class implementing both interfaces therefore serves each pair with a single
 * method.
 */
package org.velreren.video.module.external.passport;

import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface PassportExtApi {
    boolean isExtraEnabled();

    boolean isExtraBound();

    boolean isExtraVerified();

    void resetExtra();

    void sendExtraWarn(int code, Callback<String> callback);

    /**
     * Has the same parameters as loginUIExtra, so the two differ only by name.
     */
    void loginExtraSetAsync(Bundle bundle, Callback<PassportExBean> callback);

    void handleExtraBean(PassportExBean bean, Callback<String> callback);

    /**
     * Takes six positional Strings, so the compiler does not check argument order.
     */
    void requestExtraSix(String first, String second, String third, String fourth, String fifth, String sixth, Callback<String> callback);

    void sendExtraKey(String key, Callback<PassportExBean> callback);

    void fetchExtraValue(Callback<String> callback);

    boolean isExtraKey(String key);

    void loginUIExtra(Bundle bundle, Callback<PassportExBean> callback);

    void launchExtraBean(PassportExBean bean, Callback<Void> callback);

    void sendExtraOwner(String key, Callback<String> callback);

    void fetchExtraJson(Callback<String> callback);

    void sendExtraName(String key, Callback<String> callback);

    void fetchExtraOwner(Callback<String> callback);

    void clearExtraKey(String key, Callback<Void> callback);

    void fetchExtraName(Callback<String> callback);

    void sendExtraField(String key, Callback<Void> callback);

    void fetchExtraRegion(Callback<String> callback);

    void deleteExtraField(String key, Callback<Void> callback);

    void fetchExtraToken(Callback<String> callback);

    void sendExtraToken(String key, Callback<String> callback);

    void fetchExtraInfo(Callback<String> callback);

    void fetchExtraStatus(Callback<String> callback);

    boolean isExtraActive();

    /**
     * Delivers a boxed Integer; unboxing a null throws NullPointerException.
     */
    void fetchExtraCount(Callback<Integer> callback);

    void fetchExtraJsonObject(Callback<JSONObject> callback);

    boolean isExtraPending();

    boolean isExtraValid();
}
