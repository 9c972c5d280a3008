/*
 * Sends SIM-based pre-login and token requests to one of three providers, chosen by the simType
 * values 1, 2 and 3, and hands the answer back through a Callback. The two async entry points move
 * the work onto a JobUtils job. Pre-login results are posted to the main thread through
 * deliverResult. Token requests for types 2 and 3 go through LoginPingbackUtils and end in
 * deliverString. Type 1 goes through TokenCallback, which pulls the "token" field out of a JSON
 * reply. On the token path, failures reach the caller as onSuccess(null), never as onFail.
 */
package com.iqiyi.pui.login.mobile;

import android.content.Context;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.job.JobUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

class PtrPositionState {
    /**
     * Only the JobUtils dispatch happens here. For simType 1 to 3 the result later reaches the
     * callback on the main thread through deliverResult.
     */
    void loginBySimTypeAsync(final Context context, final int simType, final Callback<JSONObject> callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                loginBySimType(context, simType, callback);
            }
        });
    }

    private void loginBySimType(Context context, int simType, Callback<JSONObject> callback) {
        switch (simType) {
            case 1:
                requestSimLoginHelper(context, callback);
                break;
            case 2:
                requestPluginObserver(context, callback);
                break;
            case 3:
            	requestAppProxy(context, callback);
                break;
            // An unknown simType fails at once on the job thread with a null argument, without
            // going through the main thread.
            default:
                if (callback != null) {
                    callback.onFail(null);
                }
        }
    }

    /**
     * The token argument is used only for simType 2 and 3, and there only when LoginPingbackUtils
     * is not supported.
     */
    void getTokenBySimTypeAsync(final Context context, final int simType, final String token, final Callback<String> callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                getTokenBySimType(context, simType, token, callback);
            }
        });
    }

    private void getTokenBySimType(Context context, int simType, String token, Callback<String> callback) {
        switch (simType) {
            case 1:
                // The caller's callback is wrapped so that the JSON reply is cut down to its
                // "token" string before it is delivered.
                getTokenForType1(context, new TokenCallback(callback));
                break;
            case 2:
                getTokenForType2(context, token, callback);
                break;
            case 3:
                getTokenForType3(context, token, callback);
                break;
            // For an unknown simType the callback is never invoked, so the caller gets no answer
            // at all.
            default:
                PassportLog.log("PsdkMobileLogin--->", "none of useful simType");
        }
    }

    private void getTokenForType1(Context context, Callback<String> callback) {
        // Without the carrier SDK the request goes to the client, still through the TokenCallback
        // wrapper passed in, so both branches parse the same way.
        if (!AppContext.getInstance().getClient().hasCarrierSdk()) {
            AppContext.getInstance().getClient().requestCarrierToken(context,
                    1,
                    "",
                    1,
                    null,
                    callback);
            return;
        }
        SimTokenProvider.requestToken(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    // The JSONObject is turned back into text for TokenCallback to parse again. A
                    // null response becomes "null", which cannot become a JSONObject, so it ends
                    // in TokenCallback.onFail.
                    callback.onSuccess(String.valueOf(response));
                }
            }

            @Override
            public void onFail(Object object) {
                if (callback != null) {
                    // A failure is passed on as onSuccess(null). TokenCallback sees empty input
                    // and sends it to its own onFail.
                    callback.onSuccess(null);
                }
            }
        });
    }
    private void requestSimLoginHelper(final Context context, final Callback<JSONObject> callback) {
    	final long startTime = System.currentTimeMillis();
        SimTokenProvider.preLogin(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PsdkMobileLogin--->", String.valueOf(response));
                deliverResult(45064, response, 1 ,callback, startTime);
            }
        });
    }

    private void requestPluginObserver(final Context context, final Callback<JSONObject> callback) {
    	final long startTime = System.currentTimeMillis();
        PluginObserver.preLogin(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PsdkMobileLogin--->", String.valueOf(response));
                deliverResult(45062, response, 2, callback, startTime);
            }
        });
    }

    private void requestAppProxy(final Context context, final Callback<JSONObject> callback) {
        final long startTime = System.currentTimeMillis();
        AppProxy.preLogin(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PsdkMobileLogin--->", String.valueOf(response));
                deliverResult(45073, response, 3 ,callback, startTime);
            }
        });
    }

    /**
     * With no callback the result is dropped. Otherwise onSuccess is posted to the main thread, so
     * the caller never runs on the job thread for these cases.
     */
    private void deliverResult(int event, final JSONObject result, int simType, final Callback<JSONObject> callback, long startTime) {
        if (callback == null) {
            return;
        }
        StringUtils2.postToMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

	private void getTokenForType2(Context context, String string,
			Callback<String> callback) {
		 getTokenForType(context, 2, string, callback);		
	}
	
	private void getTokenForType3(Context context, String string,
			Callback<String> callback) {
		 getTokenForType(context, 3, string, callback);		
	}
	
	private void getTokenForType(Context context, int type, String string,
			final Callback<String> _callback) {
		// When unsupported, a pingback is sent and the caller's own token comes back unchanged, on
		// the main thread.
		if (!LoginPingbackUtils.isSupported()) {
			LoginPingbackUtils.sendPingback(type, 3, 0, "0");
			deliverString(string, _callback);
			return;
		}
		LoginPingbackUtils.sendPingback(type, 3, 1, "");
		// Success and failure alike deliver whatever token LoginManager holds at that moment; the
		// data returned by requestToken is ignored.
		LoginPingbackUtils.requestToken(context, new Callback<String>() {

			@Override
			public void onSuccess(String data) {
				deliverLoginToken(_callback);
			}

			@Override
			public void onFail(Object data) {
				deliverLoginToken(_callback);
			}
		});
	}

	private void deliverLoginToken(Callback<String> callback) {
		deliverString(LoginManager.getInstance().getToken(), callback);
	}

	private void deliverString(final String res, final Callback<String> callback) {
		if (callback == null) {
			return;
		}
		StringUtils2.postToMainThread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(res);
			}
		});
	}

	/**
	 * Adapts a raw JSON string reply into a token string. Every outcome reaches the wrapped
	 * callback through onSuccess, with null standing for failure.
	 */
	static class TokenCallback extends Callback<String> {

		Callback<String> callback;

		TokenCallback(Callback<String> callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(String res) {
			LogBuffer.log("PsdkMobileLogin--->", "token response received");
			if (!StringUtils2.isEmpty(res)) {
				try {
					// A JSONException is reported and then falls through to onFail, the same as an
					// empty response.
					JSONObject jsonObject = new JSONObject(res);
					sendPingback(jsonObject);
					String token = JsonUtils.readString(jsonObject, "token");
					if (callback != null) {
						callback.onSuccess(token);
					}
					// This return skips the onFail below once a token has been delivered.
					return;
				} catch (JSONException e) {
					ErrorReporter.report(e);
				}
			}
			onFail(null);
		}

		private static void sendPingback(JSONObject json) {
			LoginPingbackUtils.sendTokenPingback(json, 1, 3);
		}

		@Override
		public void onFail(Object res) {
			// The pingback is sent with null JSON on every failure path, after the success
			// pingback or in its place.
			sendPingback(null);
			if (callback != null) {
				callback.onSuccess(null);
			}
		}
	}
}
