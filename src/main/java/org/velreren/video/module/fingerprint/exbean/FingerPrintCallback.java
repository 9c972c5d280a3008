/*
 * Reports a fingerprint outcome: a device id on success, otherwise a reason.
 */
package org.velreren.video.module.fingerprint.exbean;

public interface FingerPrintCallback {
    public void onSuccess(String deviceId);
    public void onFailure(String reason);
}
