package org.velreren.video.module.api.passport;

import org.velreren.video.module.icommunication.Callback;

/**
 * The calls the module bus hands to the passport module (registered as "passport" in
 * v2.ModuleManager): sendOwner renews the session of the stored auth cookie and answers through the
 * callback.
 */
public interface PassportApi {
    void sendOwner(String authCookie, Callback<Void> callback);
}
