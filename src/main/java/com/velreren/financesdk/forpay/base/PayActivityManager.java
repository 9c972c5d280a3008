/*
 * Process-wide registry of the payment flow's activities and event callbacks. Activities register
 * with addActivity, and per-activity callbacks register with addListener. dispatchEvent sends
 * action ids of 9 and above to two built-in global callbacks and lower ids to the calling
 * activity's own map. Both global callbacks end the flow: they hide the keyboard, report a result
 * code and token through BindCardRequests, then finish every tracked activity.
 */
package com.velreren.financesdk.forpay.base;

import android.app.Activity;
import android.os.Bundle;

import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.financesdk.forpay.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class PayActivityManager {

    private List<Activity> activities;

    /**
     * Starts empty, so a flow finished by action 9 before setToken is called reports this initial
     * value.
     */
    private String token = "";

    private Map<Integer, ActionCallback> globalListeners = new HashMap<>();

    /**
     * Created lazily by the first addListener call, so it stays null until then.
     */
    private Map<Activity, Map<Integer, ActionCallback>> activityListeners;

    private static volatile PayActivityManager instance;


    private PayActivityManager() {
        activities = new ArrayList<>();
        registerTokenListener();
        registerErrorListener();
    }

    /**
     * Uses double-checked locking; the volatile field makes the fully built instance visible to
     * other threads once it is assigned.
     */
    public static PayActivityManager getInstance() {

        if (instance == null) {
            synchronized (PayActivityManager.class) {
                if (instance == null) {
                    instance = new PayActivityManager();
                }
            }
        }
        return instance;
    }

    private void registerErrorListener() {
        // Action 10 finishes the flow with result code -199 and an empty token.
        globalListeners.put(10, new ActionCallback() {
            @Override
            public void onAction(Bundle data) {
                finishWithResult(-199, "");
            }
        });
    }

    private void registerTokenListener() {
        // Action 9 finishes the flow with result code 1 and the token last stored by setToken.
        globalListeners.put(9, new ActionCallback() {
            @Override
            public void onAction(Bundle data) {
                finishWithResult(1, PayActivityManager.getInstance().getToken());
            }
        });
    }

    public void removeActivity(Activity activity) {
        // Callbacks are cleared for the activity even if it is no longer registered.
        if (activityListeners != null) {
            Map<Integer, ActionCallback> listeners = activityListeners.remove(activity);
            if (listeners != null) {
                listeners.clear();
            }

        }
        activities.remove(activity);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }


    public void addListener(Activity activity, int actionId, ActionCallback callback) {
        if (activityListeners == null) {
            activityListeners = new HashMap<Activity, Map<Integer, ActionCallback>>();
        }
        if (activityListeners.get(activity) == null) {
            activityListeners.put(activity, new HashMap<Integer, ActionCallback>());
        }

        Map<Integer, ActionCallback> listeners = activityListeners.get(activity);
        // The first callback registered for an id wins; a later one for the same activity and id
        // is ignored rather than replacing it.
        if (!listeners.containsKey(actionId)) {
            listeners.put(actionId, callback);
        }
    }

    public void finishAllActivities() {
        // Walks from the last added activity to the first, so the newest screens are finished
        // first; the list is emptied afterwards.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    public void dispatchEvent(Activity activity, int actionId, Bundle data) {

        // Global ids never reach per-activity listeners: an id such as 11 matches no global
        // callback and is dropped.
        if (isGlobalEvent(actionId)) {
            dispatchGlobalEvent(actionId, data);
            return;
        }
        // A missing map, activity entry or callback makes the dispatch a silent no-op.
        if (activityListeners == null)
            return;
        Map<Integer, ActionCallback> listeners = activityListeners.get(activity);
        if (listeners == null)
            return;
        ActionCallback callback = listeners.get(actionId);
        if (callback == null)
            return;
        callback.onAction(data);

    }

    private void dispatchGlobalEvent(int actionId, Bundle data) {
        ActionCallback callback = globalListeners.get(actionId);
        if (callback == null)
            return;
        callback.onAction(data);
    }

    public String getToken() {
        return token;
    }


    public void setToken(String token) {
        this.token = AndroidUtils.nullToEmpty(token);
    }

    private void finishWithResult(final int resultCode, String token) {
        KeyboardUtils.dismissKeyboard();
        BindCardRequests.sendResult(resultCode, token);
        finishAllActivities();
    }

    // action ids from 9 up are handled by the global listeners
    private boolean isGlobalEvent(int actionId) {
        return actionId >= 9;
    }

}
