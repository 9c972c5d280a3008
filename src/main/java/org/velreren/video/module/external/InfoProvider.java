/*
 * Declares getters for account name, platform code, device name and extra JSON; the token arrives
 * through a Callback.
 */
package org.velreren.video.module.external;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

public interface InfoProvider {
    void requestToken(Callback<String> callback);
    String getAccountName();
    String getPlatformCode();
    String getDeviceName();
    JSONObject getExtraJson();
}
