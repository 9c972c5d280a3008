package com.iqiyi.biologicalprobe;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.view.Window;

import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.hook.SensorCollector;
import com.iqiyi.biologicalprobe.hook.ViewListenerHook;
import com.iqiyi.biologicalprobe.hook.WindowCallbackWrapper;
import com.iqiyi.biologicalprobe.recorder.MotionRecorder;

import org.json.JSONObject;

/**
 * Entry of the behaviour probe. A collection, named by its key, records the touches of an activity's
 * window, the events of its controls and the device's motion until it is stopped; getBioData hands
 * out what was recorded as JSON.
 */
public class QYBioDetector {

    public static void init(Application app, String appId, String appKey) {
        BioCacheManager.getInstance().setApplication(app);
        BioCacheManager.getInstance().setAppInfo(appId, appKey);
    }

    public static void initUidAndDfp(String uid, String dfp) {
        BioCacheManager.getInstance().setUser(uid, dfp);
    }

    public static void startActiveCollect(Activity activity, String key) {
        if (activity == null || key == null) {
            return;
        }
        ProbeRegistry.getInstance().getRecorders().put(key, new MotionRecorder());
        final Window window = activity.getWindow();
        if (window != null && !(window.getCallback() instanceof WindowCallbackWrapper)) {
            window.setCallback(new WindowCallbackWrapper(window.getCallback(), key));
            ViewListenerHook.getInstance().hookWindow((ViewGroup) window.getDecorView(), key);
        }
        SensorCollector.getInstance().startCollect(key);
    }

    public static void stopActiveCollect(String key) {
        SensorCollector.getInstance().stopCollect(key);
        Object recorder = key == null ? null : ProbeRegistry.getInstance().getRecorders().get(key);
        if (recorder != null) {
            ((MotionRecorder) recorder).stop();
        }
    }

    /**
     * The samples of the collection with the uid and dfp, or null when no collection ran under key.
     */
    public static String getBioData(String key) {
        Object recorder = key == null ? null : ProbeRegistry.getInstance().getRecorders().get(key);
        if (recorder == null) {
            return null;
        }
        try {
            JSONObject data = ((MotionRecorder) recorder).toJson();
            data.put("uid", BioCacheManager.getInstance().getUid());
            data.put("dfp", BioCacheManager.getInstance().getDfp());
            return data.toString();
        } catch (Exception e) {
            LogMgr.e("getBioData", e);
            return null;
        }
    }
}
