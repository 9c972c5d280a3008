/*
 * Shows a floating "back to the launching app" layer over this app's activities, driven by one
 * process-wide singleton. An incoming intent URI, or a sub-process pull from the main-process
 * provider, supplies the action, content, package and source id. These go into the shared
 * BackPopupInfo, and each new id triggers prepare. prepare loads a JSON array of per-app entries
 * on the executor, taken from preferences, else a local file, else the built-in default, and
 * merges the matching entry into that info. Show, dismiss and info-update requests become messages
 * on a main-looper handler, which builds or refreshes a draggable BackPopupView on the anchor's
 * root view. Broadcasts sync its position and closure to every registered receiver, including this
 * one.
 */
package org.velreren.context.back;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.display.ScreenUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.executor.ContextHelper;
import org.velreren.context.provider.QyContextProvider;

/**
 * 唤起拦截弹层
 */
public class BackPopLayerManager {
    private static final String TAG = "BackPopLayerManager";

    // 默认的第三方应用配置
    private static final String DEFAULT_JSON_CONFIG = "[{\"content\":\"\u8fd4\u56de\u767e\u5ea6\",\"logo\":\"http:\\/\\/pic0.cdn.example\\/common\\/lego\\/20180727\\/c09cd297ace74fb8ad68c3fa743be5e2.png\",\"sid\":\"c806e7c6\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\",\"show_slideclose\":\"1\"},{\"content\":\"\u6d4f\u89c8\u5668\",\"sid\":\"9a06d7c3\",\"display_page\":\"1\",\"package\":\"com.android.browser\",\"show_close\":\"0\"},{\"content\":\"\u8fd4\u56devivo\",\"sid\":\"m16vpomd\",\"display_page\":\"1\",\"package\":\"com.vivo.browser\",\"show_close\":\"1\"},{\"content\":\"\u805a\u597d\u770b\",\"sid\":\"KPTTG3wT\",\"display_page\":\"1\",\"package\":\"com.hisense.ms.fly2tv\",\"bundle_id\":\"com.hisense.HsShare3P5\",\"show_close\":\"1\"},{\"content\":\"\u8fd4\u56de\u767e\u5ea6\",\"logo\":\"http:\\/\\/pic2.cdn.example\\/common\\/lego\\/20180906\\/402d8c2cf1464161a719e9f16ab350f1.png\",\"sid\":\"4271d881\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\",\"show_slideclose\":\"1\",\"logo_webp\":\"http:\\/\\/pic2.cdn.example\\/common\\/lego\\/20180906\\/402d8c2cf1464161a719e9f16ab350f1.webp\"},{\"content\":\"\u597d\u770b\u89c6\u9891\",\"sid\":\"upo2v0gw\",\"display_page\":\"1\",\"package\":\"com.baidu.haokan\",\"bundle_id\":\"com.baidu.haokan\",\"show_close\":\"1\"},{\"content\":\"\u8fd4\u56de\u767e\u5ea6\",\"logo\":\"http:\\/\\/pic3.cdn.example\\/common\\/lego\\/20181114\\/e12b95747ef94823be5565a0e7d9f725.png\",\"sid\":\"Ud8EhFwf\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox.lite\",\"bundle_id\":\"com.baidu.BaiduMobileInfo\",\"show_close\":\"0\",\"show_slideclose\":\"1\",\"logo_webp\":\"http:\\/\\/pic3.cdn.example\\/common\\/lego\\/20181114\\/e12b95747ef94823be5565a0e7d9f725.webp\"}]";

    /**
     * Set lazily by getInstance without any locking; the constructor registers a receiver and
     * lifecycle callbacks, so a second instance would register them again.
     */
    private static BackPopLayerManager instance;
    // 用于参考添加popupwindow
    private View anchorView;
    // 当前第三方包名或sourceid
    private String packageName;
    /**
     * Looked up first in entries by updateBackPopInfo; while empty, that method returns at once
     * and sends no update message. resetState sets it back to "".
     */
    private String sourceId;
    /**
     * Gates loadJsonConfig. After each parse it becomes needUseLocal, so it stays true only when
     * the preference JSON was empty. That lets a later reload pick up preference JSON; once that
     * JSON has been parsed, further loads are skipped.
     */
    private boolean useRemoteConfig = true;
    // 资源目录
    private String resDir;

    /**
     * Set by prepare; reloadConfigFromSwitch does nothing until prepare has run at least once.
     */
    private boolean prepared = false;
    /**
     * Copy of popupInfo.isJumpable() taken after intent or main-process info is applied;
     * showIfAllowed returns early while it is false.
     */
    private boolean allowShow = false;

    /**
     * Class name of the activity whose intent made the layer showable; empty until then, which
     * blocks the same-type match in matchesCurrentPage.
     */
    private String currentActivity = "";
    private String currentPageType = "";

    /**
     * Created lazily by attachPopup and nulled by dismissPopup, so every show after a dismiss
     * builds a fresh view.
     */
    private BackPopupView popupWindow;
    /**
     * Rebuilt on every attachPopup; the touch listener feeds it each event so a leftward fling can
     * close the layer.
     */
    private GestureDetector gestureDetector;
    private boolean showPending;

    /**
     * One shared state object, written on the main thread, on executor threads through
     * updateBackPopInfo, and by the broadcast receiver.
     */
    private BackPopupInfo popupInfo;

    /**
     * Each entry is stored under both its sid and its package name, so one entry can appear under
     * two keys; a concurrent map because the executor refills it.
     */
    private Map<String, AppEntry> entries;

    /**
     * Receives show, dismiss and click events; resetState clears it, so clearAll must notify
     * before resetting.
     */
    private PopupCallback callback;

    /**
     * onShow fires from the posted show runnable, onDismiss only when a showing window is
     * dismissed, and both click methods fire before the layer is closed.
     */
    public interface PopupCallback {
        void onShow();
        void onDismiss();
        void onButtonClick(View v);
        void onCloseClick(View v);
    }

    //region message handling
    // msg type
    private static final int MSG_SHOW_BACK_LAYER = 1;
    private static final int MSG_DISMISS_BACK_LAYER = 2;
    /**
     * Handled like a show request; it is sent after config is merged so a visible layer picks up
     * new text and images.
     */
    private static final int MSG_POP_INFO_UPDATE = 3;

    /**
     * Bound to the main looper so view work from showOn, dismiss and executor-side updates all
     * runs on the UI thread, in the order the messages were sent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BACK_LAYER:
                    DebugLog.d(TAG, "receive MSG_SHOW_BACK_LAYER");
                    // dismiss() nulls anchorView before sending its message, so a show queued
                    // earlier becomes a no-op.
                    if (anchorView != null) {
                        showPopupWindow();
                    }
                    break;
                case MSG_DISMISS_BACK_LAYER:
                    DebugLog.d(TAG, "receive MSG_DISMISS_BACK_LAYER");
                    dismissPopup();
                    break;
                case MSG_POP_INFO_UPDATE:
                    DebugLog.d(TAG, "receive MSG_POP_INFO_UPDATE");
                    // Info merged before any showOn has no anchor; it is stored and shown later.
                    if (anchorView != null) {
                        showPopupWindow();
                    }
                    break;
            }
        }
    };
    //endregion

    private BackPopLayerManager() {
        // Handles this manager's own broadcasts as well as other senders': closure and going to
        // background clear everything, and position changes copy the offsets into popupInfo.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.velreren.video.action.ENTER_BACKGROUND".equals(intent.getAction())) {
                    clearAll();
                } else if ("action_layer_position_changed".equals(intent.getAction())) {
                    int offsetX = intent.getIntExtra("offsetX", 0);
                    // With no extra, the default bottom offset is one fifth of the screen height,
                    // for example 400 on a 2000-pixel-high screen.
                    int offsetY = intent.getIntExtra("offsetY", ScreenUtils.getScreenHeight(context) / 5);
                    popupInfo.offsetX = offsetX;
                    popupInfo.setBottomOffset(offsetY);
                } else if ("action_layer_closed".equals(intent.getAction())) {
                    clearAll();
                }
            }
        };

        // Built before the receiver and lifecycle callbacks are registered, so neither can see a
        // null info.
        popupInfo = new BackPopupInfo();
        entries = new ConcurrentHashMap<>();

        IntentFilter filter = new IntentFilter("org.velreren.video.action.ENTER_BACKGROUND");
        filter.addAction("action_layer_position_changed");
        filter.addAction("action_layer_closed");
        // Registered on the application context for the life of the singleton; the shown code
        // never unregisters it.
        QyContext.getAppContext().registerReceiver(receiver, filter);

        ((Application) QyContext.getAppContext()).registerActivityLifecycleCallbacks(new LifecycleCallbacks());

        popupInfo.offsetX = 0;
    }

    /**
     * Merges the config entry for the current ids into popupInfo, then asks the handler to
     * refresh. It runs on the executor when called from loadJsonConfig, or on the caller's thread
     * when prepare skips remote config.
     */
    private void updateBackPopInfo() {
        if (TextUtils.isEmpty(sourceId)) {
            DebugLog.d(TAG, "mSourceId is emtpy, no need to update backPopInfo");
            return;
        }

        AppEntry entry = entries.get(sourceId);
        if (entry == null) {
            // Falls back to the package name because loadJsonConfig keys entries by package too;
            // for example, an unknown sid with package "a.b" still finds the "a.b" entry.
            entry = entries.get(packageName);
        }
        if (entry != null) {
            String pkgName = entry.packageName;
            if (!TextUtils.isEmpty(pkgName)) {
                popupInfo.setPackageName(pkgName);
                DebugLog.d(TAG, "update back pop info with packagename:", pkgName);
            }
            popupInfo.setExtraInfo(entry.fSid);
            // For this source id, handleIncomingIntent takes content from the URI's btn_name, so
            // config text must not overwrite it.
            if (!"9OveQPGl".equals(sourceId)) {
                popupInfo.setContent(entry.content);
            }
            // 依次尝试logo, background
            if (!TextUtils.isEmpty(entry.logo) && entry.logo.startsWith("http")) {
                // A URL logo is kept as the guide, which attachPopup prefers over the decoded
                // image; any other value is treated as a file name inside resDir.
                popupInfo.setGuide(entry.logo);
            } else {
                File file = new File(resDir, entry.logo);
                if (file.exists() && file.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        popupInfo.setImage(new BitmapDrawable(bitmap));
                    }
                }
            }
            // The background always comes from a file in resDir and is decoded synchronously on
            // the current thread.
            File file = new File(resDir, entry.background);
            if (file.exists() && file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    popupInfo.setIcon(new BitmapDrawable(bitmap));
                }
            }
            // These flags are copied whenever an entry matched. displayPage becomes displayAll,
            // which decides whether lifecycle callbacks show and hide the layer.
            popupInfo.showClose = entry.showClose;
            popupInfo.showSlideClose = entry.showSlideClose;
            popupInfo.displayAll = entry.displayPage;
        }
        DebugLog.e(TAG, "updateBackPopInfo end, ", popupInfo.toString());
        // Sent even when no entry matched, so a shown layer is refreshed with whatever popupInfo
        // now holds.
        handler.sendEmptyMessage(MSG_POP_INFO_UPDATE);
    }

    /**
     * The first call constructs the singleton and needs QyContext's app context to be an
     * Application.
     */
    public static BackPopLayerManager getInstance() {
        if (instance == null) {
            instance = new BackPopLayerManager();
        }
        return instance;
    }

    /**
     * Runs on every activity creation, but only after prepare and while remote config is still
     * allowed. Passing false means it reads only the preference JSON; if that is empty, entries
     * stay untouched.
     */
    private void reloadConfigFromSwitch(final Context context) {
        if (prepared && useRemoteConfig) {
            DebugLog.d(TAG, "try reload data from fusion switch: ");
            ContextHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadJsonConfig(context, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, TAG);
        }
    }

    /**
     * Drops the anchor so queued show messages do nothing, and clears the ids so updateBackPopInfo
     * stays idle until new ids arrive.
     */
    private void resetState() {
        anchorView = null;
        popupInfo.dismiss();
        popupInfo.offsetX = 0;
        popupInfo.setBottomOffset(-9999);
        sourceId = "";
        packageName = "";
        callback = null;
    }

    /**
     * Runs on the main thread from the handler. If the window already shows on the same root view,
     * it only rebinds content through attachPopup. Otherwise the old window is dismissed first,
     * and a new one is built on the anchor's root.
     */
    private void showPopupWindow() {
        boolean alreadyShown =
                popupWindow != null && popupWindow.isShowing() && anchorView.getRootView() == popupWindow.getAnchor();

        if (alreadyShown) {
            DebugLog.d(TAG, "popupwindow is already display in window, just update");
        } else {
            dismissPopup();
        }

        if (popupInfo.isVisible() && anchorView != null) {
            attachPopup(anchorView.getRootView());
            // Showing is posted to the anchor's queue; the isShowing check there stops the update
            // path from showing an already visible window again.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        DebugLog.d(TAG, "show popupwindow");
                        popupWindow.show(popupInfo.offsetX, popupInfo.getBottomOffset());
                        showSlideGuide();
                        showPending = false;
                        if (callback != null) {
                            callback.onShow();
                        }
                    }
                }
            });
        }
    }

    /**
     * Plays the slide-to-close hint once per install: a preference flag records it, and only
     * layers with slide close enabled show it.
     */
    private void showSlideGuide() {
        if (anchorView != null) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing()
                            && !SharedPrefs.getBoolean(popupWindow.getContext(), "slide_guide_show", false)
                            && popupInfo.showSlideClose) {
                        popupWindow.slideInGuide();
                        SharedPrefs.putBoolean(popupWindow.getContext(), "slide_guide_show", true);
                    }
                }
            });
        }
    }

    /**
     * Prefers a "thirdapp" subdirectory of the stored path. For example, "/r" becomes
     * "/r/thirdapp" when that directory exists, and stays "/r" otherwise.
     */
    private String resolveResDir(String resDir) {
        if (TextUtils.isEmpty(resDir)) {
            return "";
        }

        final File file = new File(resDir, "thirdapp");
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return resDir;
        }
    }

    /**
     * Sends the current offsets. Every registered receiver, this manager included, copies them
     * into its popupInfo, so all listeners agree on the layer position.
     */
    private void broadcastPosition(Context context) {
        final Intent intent = new Intent("action_layer_position_changed");
        intent.putExtra("offsetX", popupInfo.offsetX);
        intent.putExtra("offsetY", popupInfo.getBottomOffset());
        context.sendBroadcast(intent);
    }

    /**
     * Returns the live shared object, so callers' changes affect what is shown.
     */
    public BackPopupInfo getPopupInfo() {
        return popupInfo;
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Makes a sub-process pull main-process info only once, on its first created activity; in
         * the main process it stays false.
         */
        private boolean registered = false;

        /**
         * Only the global-display setting drives lifecycle show and hide; page-specific layers
         * rely on explicit showIfAllowed and dismiss calls.
         */
        private boolean isAllowShow() {
            return popupInfo.displayAll;
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            DebugLog.d(TAG, "onActivityCreated");

            // The intent is handled first so new ids start prepare before the reload check reads
            // the prepared flag.
            handleIncomingIntent(activity, activity.getIntent());
            reloadConfigFromSwitch(activity);

            // 初始化一些内容
            if (!registered) {
                if (QyContext.isSubProcess(activity)) {
                    loadInfoFromMainProcess(activity);
                    registered = true;
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {/*ignore*/}

        @Override
        public void onActivityPaused(Activity activity) {
            DebugLog.d(TAG, "onActivityPaused");
            if (isAllowShow()) {
                // Hides even a global layer; the next resumed activity re-shows it on its own
                // window.
                dismiss();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DebugLog.d(TAG, "onActivityResumed");
            if (isAllowShow()) {
                // An empty launch page is fine here, since displayAll is true on this path and
                // showIfAllowed skips page matching.
                showIfAllowed(activity, "");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {/*ignore*/}

        @Override
        public void onActivityStarted(Activity activity) {/*ignore*/}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {/*ignore*/}
    }

    /**
     * Mirrors handleIncomingIntent using the info the main process shares through the provider.
     * Action and content apply only when both are present, the ids trigger prepare, and then
     * flags, offsets and allowShow are copied over. A later config merge on the executor can still
     * overwrite those flags.
     */
    private void loadInfoFromMainProcess(Context context) {
        BackPopupInfo info = (BackPopupInfo) QyContextProvider.getData(context, "backpop_info");
        if (info == null) {
            return;
        }
        DebugLog.d(TAG, "update backpop info from main process");
        ContextHelper.prepareContext(context);
        // 更新action, content
        String action = info.action;
        String content = info.content;
        String pkg = info.packageName;
        String sid = info.sourceId;
        if (StringUtils2.isEmpty(action) || StringUtils2.isEmpty(content)) {
            DebugLog.w(TAG, "obtain back pop info failed for action is null or content is null");
        } else {
            setActionAndContent(action, content);
        }
        if (!StringUtils2.isEmpty(pkg)
                || !StringUtils2.isEmpty(sid)) {
            setPackageName(context, pkg);
            setSourceId(context, sid);
            // Runs even when action was empty, in which case the stored action is replaced with
            // that empty value.
            setAction(action);
        }

        popupInfo.showClose = info.showClose;
        popupInfo.showSlideClose = info.showSlideClose;
        popupInfo.displayAll = info.displayAll;
        popupInfo.offsetX = info.offsetX;
        popupInfo.setBottomOffset(info.getBottomOffset());
        allowShow = popupInfo.isJumpable();
    }

    /**
     * The field defaults match the defaults loadJsonConfig uses for missing keys.
     */
    private class AppEntry {
        // sourceid
        String sid;
        // f_sid
        String fSid;
        // 包名
        String packageName;
        // 背景名
        String background;
        // logo
        String logo;
        // 提示文案
        String content;
        // 是否显示关闭按钮
        boolean showClose = false;
        // 是否支持滑动关闭
        boolean showSlideClose = true;
        // 全局显示配置
        boolean displayPage = false;
    }

    /**
     * Called by every setSourceId and setPackageName, so setting both loads config twice. While
     * remote config is allowed the load runs on the executor; otherwise the existing entries are
     * merged at once on the caller's thread.
     */
    public void prepare(final Context context) {
        prepared = true;
        resDir = resolveResDir(SharedPrefs.getString(context, "third_app_res_dir", ""));
        DebugLog.e(TAG, "prepare data, res dir=", resDir);

        if (useRemoteConfig) {
            ContextHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadJsonConfig(context, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "BackPopLayerManager");
        } else {
            updateBackPopInfo();
        }
    }

    /**
     * Only the main process notifies observers of the backpop_info provider URI.
     */
    private void notifyInfoChanged(Context context) {
        if (QyContext.isMainProcess(context)) {
            context.getContentResolver().notifyChange(QyContextProvider.getUri(context, "backpop_info"), null);
        }
    }

    /**
     * Acts only on a showing window. An IllegalArgumentException from dismiss is ignored, and the
     * window is dropped anyway so the next show builds a new one.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            DebugLog.d(TAG, "dismiss popupWindow");
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // ignore
            }
            popupWindow = null;
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    /**
     * An empty id is ignored, so the previous sourceId stays in place.
     */
    public void setSourceId(Context context, String mSourceId) {
        if (TextUtils.isEmpty(mSourceId)) {
            DebugLog.d(TAG, "sourceId is empty then return");
            return;
        }
        this.sourceId = mSourceId;
        popupInfo.setSourceId(mSourceId);
        prepare(context);
    }

    /**
     * Dismisses before resetting, because resetState clears the callback that dismissPopup
     * notifies.
     */
    private void clearAll() {
        dismissPopup();
        resetState();
    }

    /**
     * Synchronized so that prepare's load and a reload on executor threads cannot interleave
     * clearing and refilling entries.
     */
    private synchronized void loadJsonConfig(Context context, boolean useLocalJson) throws JSONException {
        if (!useRemoteConfig) {
            DebugLog.d(TAG, "No need to loadJsonConfig");
            return;
        }

        String jsonStr = SharedPrefs.getString(context, "third_app_float_json", "");

        // When preferences hold no JSON, the local file or default is used only if useLocalJson is
        // set; a reload passes false, finds the string still empty and returns.
        boolean needUseLocal = TextUtils.isEmpty(jsonStr);
        if (needUseLocal) {
            if (useLocalJson) {
                DebugLog.d(TAG, "json from fusion switch is empty, use local json config");
                jsonStr = loadLocalConfigJson();
            }
        } else {
            needUseLocal = false;
        }
        if (TextUtils.isEmpty(jsonStr)) {
            DebugLog.d(TAG, "json str is empty......");
            return;
        }
        // Malformed JSON throws here, before entries.clear, so the previous entries survive.
        JSONArray jsonArray = new JSONArray(jsonStr);
        DebugLog.d(TAG, "parse json data start......");
        entries.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            AppEntry entry = new AppEntry();
            entry.sid = object.optString("sid", "");
            entry.fSid = object.optString("f_sid", "");
            entry.packageName = object.optString("package", "");
            entry.background = object.optString("background", "");
            entry.logo = object.optString("logo", "");
            entry.content = object.optString("content", "");
            // Flags are the strings "1" or "0", and anything else reads as false; a missing
            // show_slideclose counts as "1", so slide close defaults to on.
            entry.showClose = object.optString("show_close", "0").equals("1");
            entry.showSlideClose = object.optString("show_slideclose", "1").equals("1");
            entry.displayPage = object.optString("display_page", "0").equals("1");

            // An entry without a sid is keyed by its package; if both are empty, it is skipped.
            if (TextUtils.isEmpty(entry.sid)) {
                entry.sid = entry.packageName;
            }

            if (!TextUtils.isEmpty(entry.sid)) {
                entries.put(entry.sid, entry);
            }
            if (!TextUtils.isEmpty(entry.packageName)) {
                entries.put(entry.packageName, entry);
            }
        }
        // After preference JSON this turns false and stops further loads; after the local or
        // default JSON it stays true, so a later reload can pick up preferences.
        useRemoteConfig = needUseLocal;
        DebugLog.d(TAG, "parse json data end......isLocal: " + needUseLocal);

        updateBackPopInfo();
    }

    /**
     * True on an exact class-name match, or on a same-category match once a launch page is
     * recorded. Both categories can be empty: with currentActivity "a.FooActivity" (category "")
     * and a launch page of "", any activity matches.
     */
    private boolean matchesCurrentPage(String page, String type) {
        // 当前页面
        if (TextUtils.equals(page, currentActivity)) {
            return true;
        }
        // 同类页面
        if (!TextUtils.isEmpty(currentActivity) && TextUtils.equals(type, currentPageType)) {
            return true;
        }
        return false;
    }

    /**
     * Clears this layer, then broadcasts closure, which other receivers and this one handle by
     * calling clearAll.
     */
    private void closeByUser(Context context) {
        clearAll();
        Intent i = new Intent("action_layer_closed");
        context.sendBroadcast(i);
    }

    /**
     * Reads the back_3rdapp string from the JSON file third_app_config in resDir; a missing
     * directory, file, content or field, or unparseable JSON, each return the built-in default.
     */
    private String loadLocalConfigJson() {
        DebugLog.d(TAG, "json from fusion switch is empty, load from old local data");
        File dir = new File(resDir);
        if (!dir.exists() || !dir.isDirectory()) {
            DebugLog.e(TAG, "res dir not exist or not a directory, ", dir);
            return DEFAULT_JSON_CONFIG;
        }
        File config = new File(dir, "third_app_config");
        if (!config.exists() || !config.isFile()) {
            DebugLog.d(TAG, "json file not exist or not a file");
            return DEFAULT_JSON_CONFIG;
        }
        String content = FileUtils2.readFileContent(config.getAbsolutePath());
        if (TextUtils.isEmpty(content)) {
            DebugLog.d(TAG, "json config is empty, just return");
            return DEFAULT_JSON_CONFIG;
        }
        String jsonConfig = null;
        try {
            JSONObject object = new JSONObject(content);
            jsonConfig = object.optString("back_3rdapp");
        } catch (JSONException e) {
            /*ignore*/
        }
        if (TextUtils.isEmpty(jsonConfig)) {
            return DEFAULT_JSON_CONFIG;
        } else {
            return jsonConfig;
        }
    }

    /**
     * Classifies by suffix, checked in order. "x.VideoPlayerActivity" gives "Player",
     * "x.MainActivity" gives "Home", and any name containing "webview" in any case, or ending in
     * ADActivity, gives "Webview"; anything else gives "".
     */
    private String classifyPage(String launchPage) {
        if (TextUtils.isEmpty(launchPage)) {
            return "";
        }
        if (launchPage.endsWith("PlayerActivity")) {
            return "Player";
        } else if (launchPage.endsWith("MainActivity")) {
            return "Home";
        } else if (launchPage.toLowerCase().contains("webview")
                || launchPage.endsWith("ADActivity")) {
            return "Webview";
        }
        return "";
    }

    /**
     * Reuses the existing view or creates one for the current package, and rebinds text, images,
     * the close flag and all listeners on every call.
     */
    private void attachPopup(View anchor) {
        if (popupWindow == null) {
            popupWindow = new BackPopupView(anchor, popupInfo.packageName);
        }

        final Context context = popupWindow.getContext();

        popupWindow.setText(popupInfo.content);

        // A guide URL wins over the decoded image from resDir.
        if (!TextUtils.isEmpty(popupInfo.guide)) {
            popupWindow.setLogo(popupInfo.guide);
        } else {
            popupWindow.setLogoDrawable(popupInfo.image);
        }
        popupWindow.setBackground(popupInfo.icon);
        popupWindow.setCloseVisible(popupInfo.showClose);
        popupWindow.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before closeByUser because clearAll clears the callback.
                if (callback != null) {
                    callback.onCloseClick(v);
                }
                closeByUser(context);
            }
        });

        popupWindow.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the third-party target first, then notifies, then closes the layer
                // everywhere.
                popupInfo.openThirdParty(v.getContext());
                if (callback != null) {
                    callback.onButtonClick(v);
                }
                closeByUser(context);
            }
        });

        gestureDetector = new GestureDetector(anchor.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float offsetX = e2.getRawX() - e1.getRawX();
                float offsetY = e2.getRawY() - e1.getRawY();
                DebugLog.d(TAG, "onFling offsetX=" + offsetX + ", offsetY=" + offsetY);
                // Closes only when the fling is mostly horizontal and at least 100 pixels to the
                // left: dx -150 with dy 40 closes, while dx -80 does not.
                if (Math.abs(offsetX) > Math.abs(offsetY) && offsetX <= -100.0f && popupInfo.showSlideClose) {
                    closeByUser(context);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Drags the window with the finger, measuring each move from the stored down event.
        popupWindow.setTouchListener(new View.OnTouchListener() {

            private MotionEvent downEvent;
            float offsetX, offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    // Copied because the framework reuses the passed event after dispatch.
                    downEvent = MotionEvent.obtain(e);

                    DebugLog.d(TAG, "ACTION_DOWN orgX: " + e.getRawX() + ", orgY: " + e.getRawY());
                }
                // The detector sees every event first; a fling it consumes ends handling here.
                final boolean handled = gestureDetector.onTouchEvent(e);
                if (handled) {
                    DebugLog.d(TAG, "event handle by GestureDetector");
                    return true;
                }
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        offsetX = e.getRawX() - (downEvent != null ? downEvent.getRawX() : 0);
                        offsetY = e.getRawY() - (downEvent != null ? downEvent.getRawY() : 0);
                        DebugLog.d(TAG, "ACTION_UP offsetX: " + offsetX + ", offsetY: " + offsetY);
                        // newX is clamped to at most 0, and moving up raises the bottom offset.
                        // With offsetX 0 and bottom 400, a drag of 80 left and 30 up gives newX
                        // -80 and newY 430.
                        int newX = Math.min(popupInfo.offsetX + (int) offsetX, 0);
                        int newY = popupInfo.getBottomOffset() - (int) offsetY;
                        DebugLog.d(TAG, "ACTION_UP update popupwindow location newX: " + newX + ", newY: " + newY);
                        popupWindow.updatePosition(newX, newY);
                        // X is stored as 0 because animateBack slides the window back to 0; only
                        // the vertical position is kept.
                        popupInfo.offsetX = 0;
                        popupInfo.setBottomOffset(newY);

                        // Moves under 10 pixels on both axes count as a tap and return false,
                        // leaving the event to the click listeners.
                        if (Math.abs(offsetX) < 10 && Math.abs(offsetY) < 10) {
                            return false;
                        }
                        animateBack(newX, newY);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        offsetX = e.getRawX() - (downEvent != null ? downEvent.getRawX() : 0);
                        offsetY = e.getRawY() - (downEvent != null ? downEvent.getRawY() : 0);
                        DebugLog.d(TAG, "ACTION_MOVE offsetX: " + offsetX + ", offsetY: " + offsetY);

                        // Reuses the variables declared in the UP case. The stored offsets do not
                        // change during a move, so the position is always the start plus the total
                        // delta.
                        newX = Math.min(popupInfo.offsetX + (int) offsetX, 0);
                        newY = popupInfo.getBottomOffset() - (int) offsetY;

                        DebugLog.d(TAG, "ACTION_MOVE update popupwindow location newX: " + newX + ", newY: " + newY);
                        popupWindow.updatePosition(newX, newY);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 处理来自Intent的数据
     */
    public void handleIncomingIntent(Activity page, Intent incomingIntent) {
        if (incomingIntent == null || incomingIntent.getData() == null) {
            return;
        }
        Uri intentUri = incomingIntent.getData();
        String content = intentUri.getQueryParameter("content");
        String action = intentUri.getQueryParameter("deeplink");
        if (TextUtils.isEmpty(action)) {
            action = intentUri.getQueryParameter("action");
            if (TextUtils.isEmpty(action)) {
                //处理华为广告 添加backurl
                action = intentUri.getQueryParameter("backurl");
                DebugLog.d(TAG, "action from huawei ads backurl:", action);
            } else {
                DebugLog.log(TAG, "action from action field");
            }
        } else {
            DebugLog.d(TAG, "action from deeplink field:", action);
        }
        if (TextUtils.isEmpty(action)) {// 从自定义的key中获取
            String backkey = intentUri.getQueryParameter("qiyibackkey");
            DebugLog.log(TAG, "action with qiyibackkey");
            if (!TextUtils.isEmpty(backkey)) {
                action = intentUri.getQueryParameter(backkey);
                DebugLog.d(TAG, "action from qiyibackkey:" + backkey + ',' + "action:", action);
            } else {
                DebugLog.log(TAG, "action from qiyibackkey,backkey is null");
            }
        }
        String pkg = intentUri.getQueryParameter("package");
        String sid = intentUri.getQueryParameter("sid");
        // For this source id, back_url and btn_name override the action and content.
        // getQueryParameter has already decoded them once, so URLDecoder decodes them a second
        // time, and content changes only when btn_name is present.
        if ("9OveQPGl".equals(sid)) {
            String back_url = intentUri.getQueryParameter("back_url");// 回退链接
            String btn_name = intentUri.getQueryParameter("btn_name");// 回退文案
            DebugLog.i(TAG, "back_url:", back_url, " btn_name:", btn_name);
            if (!TextUtils.isEmpty(back_url)) {
                try {
                    action = URLDecoder.decode(back_url, "utf-8");
                    if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(btn_name)) {
                        content = URLDecoder.decode(btn_name, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    ExceptionUtils.logException(e);
                    action = "";
                    content = "";
                }
            }
        }

        // Action and content apply only as a pair, so one missing value leaves both previous
        // values in place.
        if (!StringUtils2.isEmpty(action) && !StringUtils2.isEmpty(content)) {
            setActionAndContent(action, content);
        }

        if (!StringUtils2.isEmpty(pkg)
                || !StringUtils2.isEmpty(sid)) {
            // The package is set first, so a package without a sid also becomes the sourceId.
            setPackageName(page, pkg);
            setSourceId(page, sid);
            setAction(action);
        }
        DebugLog.d(TAG, "store back pop info:", intentUri.toString());
        DebugLog.d(TAG, "store back mBackPopupInfo: ", popupInfo);
        // 停留在当前页面
        allowShow = popupInfo.isJumpable();
        if (allowShow) {
            currentActivity = page.getClass().getName();
            currentPageType = classifyPage(currentActivity);
            notifyInfoChanged(page);
        }
    }

    /**
     * 设置包名
     * @param packageName 包名
     */
    public void setPackageName(Context context, String packageName) {
        // An empty package is ignored. With no sourceId yet, the package also becomes the
        // sourceId; otherwise config is just prepared again.
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.d(TAG, "packageName is empty then return");
            return;
        }
        this.packageName = packageName;
        popupInfo.setPackageName(packageName);
        if (TextUtils.isEmpty(sourceId)) {
            setSourceId(context, packageName);
        } else {
            prepare(context);
        }
    }

    // 设置请求的action
    public void setAction(String action) {
        // No empty check, unlike the paired setter's callers.
        popupInfo.setAction(action);
    }

    /**
     * 设置跳回入口文案
     * @param action 跳回action
     * @param content 跳回文案
     */
    public void setActionAndContent(String action, String content) {
        popupInfo.setAction(action);
        popupInfo.setContent(content);
    }

    /**
     * 显示图层
     * @param activity 所在Activity
     */
    public void showIfAllowed(Activity activity, String launchPage) {
        // allowShow is refreshed only by intent or main-process handling.
        if (!allowShow) {
            DebugLog.d(TAG, "mAllowShow is false, disable it");
            return;
        }

        // The decor view is stored as the anchor, and showPopupWindow attaches to its root view.
        View anchor = activity.getWindow().getDecorView();
        if (popupInfo.displayAll) {
            // 全局显示
            showOn(anchor);
        } else {
            // 只有发起页面才需要显示
            if ((matchesCurrentPage(activity.getClass().getName(), launchPage))) {
                showOn(anchor);
            } else {
                DebugLog.d(TAG, "launchPage is not same, do not show");
            }
        }
    }

    /**
     * Stores the anchor immediately; the window appears once the main looper handles the message.
     */
    public void showOn(View anchor) {
        anchorView = anchor;
        handler.sendEmptyMessage(MSG_SHOW_BACK_LAYER);
    }

    /**
     * 隐藏图层
     */
    public void dismiss() {
        // Passes true, so even a global layer is hidden.
        dismissIfNotGlobal(true);
    }

    /**
     * 根据全局显示配置决定是否消失图层
     */
    public void dismissIfNotGlobal(boolean dismissGlobal) {
        // With false, a global layer stays visible; otherwise the anchor is dropped first so
        // queued shows become no-ops.
        if (dismissGlobal || !popupInfo.displayAll) {
            anchorView = null;
            handler.sendEmptyMessage(MSG_DISMISS_BACK_LAYER);
        } else {
            DebugLog.d(TAG, "cannot dismiss due to global show");
        }
    }

    /**
     * Slides horizontally back to 0 at a fixed bottom offset over 2 ms per pixel: -80 takes 160
     * ms, and 0 takes no time.
     */
    private void animateBack(int currentOffset, final int y) {
        ValueAnimator animator = ValueAnimator.ofInt(currentOffset, 0);
        animator.setDuration(Math.abs(currentOffset) * 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offsetX = (Integer) valueAnimator.getAnimatedValue();
                if (popupWindow != null) {
                    popupWindow.updatePosition(offsetX, y);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Stores the final position and broadcasts it so every receiver's popupInfo
                // matches.
                popupInfo.offsetX = 0;
                popupInfo.setBottomOffset(y);
                broadcastPosition(QyContext.getAppContext());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }
}
