package org.velreren.video.module.external.passport;

import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * Many members repeat signatures of PassportApi. A class implementing both interfaces has one
 * method per shared signature, so changing one here changes it there.
 */
public interface PassportExtApi {
    boolean isExtraX();

    boolean isExtraA();

    boolean isExtraP();

    void resetExtra();

    /**
     * The same signature as PassportApi.sendExtraWarn.
     */
    void fetchExtraByCode(int code, Callback<String> callback);

    /**
     * Shares its parameter list with loginExtraBundle, so only the method name tells them apart.
     */
    void loginExtraAsync(Bundle bundle, Callback<PassportExBean> callback);

    void handleExtraBean(PassportExBean bean, Callback<String> callback);

    /**
     * Six String parameters before the callback: a swapped argument compiles, so callers must keep
     * the declared order.
     */
    void requestExtraSix(String first, String second, String third, String fourth, String fifth, String sixth, Callback<String> callback);

    void sendExtraKey(String key, Callback<PassportExBean> callback);

    void fetchExtraValue(Callback<String> callback);

    boolean isExtraKey(String key);

    void loginExtraBundle(Bundle bundle, Callback<PassportExBean> callback);

    void launchExtraBean(PassportExBean bean, Callback<Void> callback);

    void sendExtraOwner(String key, Callback<String> callback);

    void fetchExtraJson(Callback<String> callback);

    void sendExtraName(String key, Callback<String> callback);

    void fetchExtraOwner(Callback<String> callback);

    void clearExtraKey(String key, Callback<Void> callback);

    void fetchExtraName(Callback<String> callback);

    void deleteExtraKey(String key, Callback<Void> callback);

    void fetchExtraRegion(Callback<String> callback);

    void requestExtraString(String key, Callback<Void> callback);

    void deleteExtraAll(Callback<String> callback);

    void sendExtraValue(String key, Callback<String> callback);

    void fetchExtraString(Callback<String> callback);

    void clearExtraAll(Callback<String> callback);

    boolean isExtraJ();

    void fetchExtraCount(Callback<Integer> callback);

    void fetchExtraJsonList(Callback<JSONObject> callback);

    boolean isExtraZ();

    boolean isExtraRegionSet();
}
