/*
 * Decides from the SIM's operator code whether carrier login can be offered, keeps the masked
 * number the carrier returns, asks SimTokenProvider for login tokens and forwards page events to
 * PingbackSender. getOperator both answers and records lastOperator, which isSupported later reads
 * without touching the SIM. The enabled switch gates both checks. prefetchPhone fills
 * prefetchedPhone, which isOneKeyAvailable and the isPhonePrefetched family read and clearPrefetch
 * empties. Many public methods are aliases that only forward to one of these.
 */
package com.iqiyi.pui.login.mobile;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.pui.lite.MobileLoginUI;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * Carrier (one-key) login: whether the SIM's carrier offers it, the phone number the carrier
 * prefetched, and the pingbacks of the carrier pages. The number and the login token come from the
 * carrier's SDK on the phone (SimTokenProvider); without a SIM every request fails and the pages
 * fall back to SMS login.
 */
public class LoginPingbackUtils {
    public static final int OPERATOR_NONE = 0;
    public static final int OPERATOR_CMCC = 1;
    public static final int OPERATOR_CUCC = 2;
    public static final int OPERATOR_CTCC = 3;
    /**
     * Every failed carrier request reports this single text to its callback in place of the
     * provider's error object.
     */
    private static final String NO_CARRIER = "carrier login unavailable";

    /**
     * Starts true and changes only through setMobileLoginEnabled; it is ANDed with the carrier
     * check.
     */
    private static boolean enabled = true;
    /**
     * Written only by getOperator, so it reflects the latest call; it is OPERATOR_NONE until the
     * first call.
     */
    private static int lastOperator = OPERATOR_NONE;
    /** The masked number the carrier prefetched, e.g. 138****5678; null until a prefetch succeeds. */
    private static String prefetchedPhone;

    // ---- availability ----

    /**
     * The carrier of the SIM from its operator code (MCC+MNC): China Mobile, Unicom or Telecom.
     */
    public static int getOperator(Context context) {
        // A null context, a missing TelephonyManager, a null code or any code not listed below all
        // leave OPERATOR_NONE; for example "46001" gives OPERATOR_CUCC (2).
        int operator = OPERATOR_NONE;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm == null ? null : tm.getSimOperator();
            if ("46000".equals(code) || "46002".equals(code) || "46004".equals(code) || "46007".equals(code) || "46008".equals(code)) {
                operator = OPERATOR_CMCC;
            } else if ("46001".equals(code) || "46006".equals(code) || "46009".equals(code)) {
                operator = OPERATOR_CUCC;
            } else if ("46003".equals(code) || "46005".equals(code) || "46011".equals(code)) {
                operator = OPERATOR_CTCC;
            }
        }
        // Recorded on every call, including OPERATOR_NONE, so a later check without a matching SIM
        // turns isSupported false again.
        lastOperator = operator;
        return operator;
    }

    public static void setMobileLoginEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isMobileLoginEnabled(Context context) {
        // When enabled is false the && stops before getOperator runs, so lastOperator is not
        // refreshed by this call.
        return enabled && getOperator(context) != OPERATOR_NONE;
    }

    /**
     * This alias and the three after it return exactly isMobileLoginEnabled.
     */
    public static boolean isMobileLoginEnable(Context context) {
        return isMobileLoginEnabled(context);
    }

    public static boolean isMobileLoginAvailable(Context context) {
        return isMobileLoginEnabled(context);
    }

    public static boolean canMobileLogin(Context context) {
        return isMobileLoginEnabled(context);
    }

    public static boolean isCarrierSupported(Context context) {
        return isMobileLoginEnabled(context);
    }

    public static boolean isOneKeyAvailable(Context context) {
        // Needs both a supported carrier and a number already prefetched in this process.
        return isMobileLoginEnabled(context) && prefetchedPhone != null;
    }

    /** Whether the last carrier check found a supported carrier. */
    public static boolean isSupported() {
        // Reads no SIM; it repeats the answer of the last getOperator call.
        return enabled && lastOperator != OPERATOR_NONE;
    }

    public static String getPrefetchedPhone() {
        return prefetchedPhone;
    }

    public static boolean isPhonePrefetched() {
        return prefetchedPhone != null;
    }

    public static boolean hasPrefetchedPhone() {
        return isPhonePrefetched();
    }

    public static boolean hasCachedPhone() {
        return isPhonePrefetched();
    }

    public static boolean isOneKeyPingbackReady() {
        return isPhonePrefetched();
    }

    /**
     * After clearing, the next prefetchPhone asks the carrier again instead of answering from the
     * cache.
     */
    public static void clearPrefetch() {
        prefetchedPhone = null;
    }

    public static void clearCache() {
        clearPrefetch();
    }

    // ---- carrier requests ----

    /**
     * Asks the carrier for the masked number of the SIM; a number prefetched before is handed back
     * at once.
     */
    public static void prefetchPhone(Context context, long timeoutMillis, final Callback<String> callback) {
        // A cached number is handed back synchronously on the calling thread, with no carrier
        // call.
        if (prefetchedPhone != null) {
            callback.onSuccess(prefetchedPhone);
        } else {
            SimTokenProvider.preLogin(context, new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Stored before the callback runs, so the callback already sees it through
                    // getPrefetchedPhone.
                    prefetchedPhone = result.optString("phone");
                    callback.onSuccess(prefetchedPhone);
                }

                @Override
                public void onFail(Object error) {
                    // A failure leaves any earlier cache untouched and reports NO_CARRIER.
                    callback.onFail(NO_CARRIER);
                }
            });
        }
    }

    public static void prefetchPhone(Context context, Callback<String> callback) {
        // This overload and the two aliases after it call prefetchPhone with a timeout of 0.
        prefetchPhone(context, 0, callback);
    }

    public static void fetchPhoneNumber(Context context, Callback<String> callback) {
        prefetchPhone(context, 0, callback);
    }

    public static void fetchMobilePhone(Context context, Callback<String> callback) {
        prefetchPhone(context, 0, callback);
    }

    public static void requestCarrierNumber(Context context, Callback<String> callback) {
        // Forwards to requestToken, so its callback receives the login token rather than a phone
        // number.
        requestToken(context, callback);
    }

    /**
     * Asks the carrier for the one-key login token of the prefetched number.
     */
    public static void requestToken(Context context, final Callback<String> callback) {
        // Checks neither enabled nor prefetchedPhone; whether a token comes back is up to
        // SimTokenProvider.
        SimTokenProvider.requestToken(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The token is the "token" field of the provider's result.
                callback.onSuccess(result.optString("token"));
            }

            @Override
            public void onFail(Object error) {
                callback.onFail(NO_CARRIER);
            }
        });
    }

    public static void obtainAccessToken(Context context, Callback<String> callback) {
        requestToken(context, callback);
    }

    public static void requestMobileLogin(Context context, Callback<String> callback) {
        requestToken(context, callback);
    }

    /**
     * Opens the carrier login page of the lite screen.
     */
    public static void startMobileLogin(Activity activity, Object fromPage) {
        // Only a LiteAccountActivity opens the page; for any other activity, or null, nothing
        // happens.
        if (activity instanceof LiteAccountActivity) {
            MobileLoginUI.start((LiteAccountActivity) activity);
        }
    }

    // ---- pingbacks ----

    public static void sendPingback(int type, int from, int position, String page) {
        PingbackSender.send(type, from, position, page);
    }

    public static void sendTokenPingback(JSONObject json, int from, int position) {
        // Sent as type 0, with the serialized JSON in the page argument; a null json sends an
        // empty string.
        PingbackSender.send(0, from, position, json == null ? "" : json.toString());
    }

    public static void onShow() {
        PingbackSender.sendPingback("quick_login_show");
    }

    public static void onShowPage() {
        // This alias and the two after it send the same quick_login_show event as onShow.
        onShow();
    }

    public static void recordMobileLoginShow() {
        onShow();
    }

    public static void sendShowPingback() {
        onShow();
    }

    public static void onLeavePage() {
        PingbackSender.sendPingback("quick_login_leave");
    }

    public static void reportOneKeyFailed() {
        PingbackSender.sendPingback("quick_login_fail");
    }

    public static void onInspectShown() {
        PingbackSender.sendPingback("quick_verify_show");
    }

    public static void recordVerifyPageShown() {
        // This alias and sendMobileVerifyPingback send the same quick_verify_show event.
        onInspectShown();
    }

    public static void sendMobileVerifyPingback() {
        onInspectShown();
    }
}
