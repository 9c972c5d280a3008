/*
 * Acts as the single entry point of the push library: an enum singleton that holds the context,
 * device id, push-type list and stop flag, and hands the real work to PushUtils, PushTypeUtils and
 * the per-channel managers. init must come first. Its background task takes the device id from
 * HCConfig, persists the app parameters, registers ChannelPushManager with PushTypeUtils and sets
 * up the IM service. After that, setPushType records and initialises the channels, startWork and
 * stopWork switch them on and off through PushTypeUtils, and dispatchMessage decides for each
 * incoming message whether a notification is shown.
 */
package com.iqiyi.commom;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.commom.log.UALogHelper;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hwpush.manager.HwPushManager;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.mipush.receiver.MiPushCallback;
import com.iqiyi.mipush.receiver.MiPushMessageReceiver;
import com.iqiyi.pushservice.BasicPushParam;
import com.iqiyi.pushservice.IPush;
import com.iqiyi.pushservice.IPushMessageHandler;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.vivo.push.PushClient;

import push.ext.PushExtManager;
import push.channel.im.config.HCPaperWeight;
import push.manager.ImPushServiceManager;
import push.oppo.OpPushManager;
import push.channel.vivo.manager.VivoPushManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * push主接口
 */

public enum KPush implements IPush, IPushMessageHandler {
    INSTANCE;

    private static final String TAG = "KPush";

    /**
     * Held weakly so the singleton does not keep the Context from being collected; get() returns
     * null once it has been.
     */
    private WeakReference<Context> context = null;

    public BasicPushParam basicPushParam;

    private String deviceId;

    private boolean isEnableNotification = true;

    /**
     * Replaced as a whole rather than edited; when null or empty, getPushType falls back to the
     * persisted list.
     */
    private CopyOnWriteArrayList<PushType> pushTypes;

    /**
     * Set by stopWork and cleared by startWork. A start task that finds it set drops the type list
     * instead of starting channels.
     */
    private boolean isStopByUser = false;

    /**
     * True only while the init task is running; init returns early when it is set.
     */
    private volatile boolean isInitRunning = false;

    @Override
    public synchronized void init(final Context ctx, final BasicPushParam param) {
        LogUtils2.debug(TAG, "push init versionName: v2.7.11 buildDate: 201230-1135");

        // A null param keeps the previous basicPushParam, and the task below then skips persisting
        // parameters.
        if (param != null) {
            basicPushParam = param;
        }

        this.context = new WeakReference<Context>(ctx);
        final Context context = this.context.get();
        if (context == null) {
            return;
        }

        if (isInitRunning) {
            return;
        }

        HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                isInitRunning = true;

                LogUtils2.debug("KPush-Init start running.");
                HCConfig config = HCSDK.INSTANCE.getConfig();
                // Without a unique id from HCConfig nothing is set up and the flag is cleared, so
                // a later init can try again.
                if (config == null || TextUtils.isEmpty(config.getUniqueId())) {
                    LogUtils2.info(TAG, "Please initialize HCConfig first, deviceId is null.");
                    isInitRunning = false;
                    return;
                } else {
                    deviceId = HCSDK.INSTANCE.getConfig().getUniqueId();

                    if (param != null) {
                        LogUtils2.info(TAG, basicPushParam.logString());

                        // The entrance value is appId followed by deviceId, cut to 64 characters.
                        // For example, a 20-character appId and a 50-character deviceId give 70
                        // characters, of which the first 64 are kept.
                        String commomEntrance = basicPushParam.getAppId() + deviceId;
                        if (commomEntrance.length() > 64) {
                            commomEntrance = commomEntrance.substring(0, 64);
                        }

                        PushUtils.saveValue(KPush.this.context.get(), commomEntrance);
                        PushUtils.saveAppId(KPush.this.context.get(), basicPushParam.getAppId());
                        PushUtils.saveValue(KPush.this.context.get(), basicPushParam.getPlatform());
                        PushUtils.saveOsPlatform(KPush.this.context.get(), basicPushParam.getOsPlatform());
                        PushUtils.saveString(KPush.this.context.get(), "appVer", basicPushParam.getAppVer());
                        // The channel, OS version, region, UA and identifier keys are written only
                        // when a device identifier is given.
                        if (!TextUtils.isEmpty(basicPushParam.getDeviceIdentifier())) {
                            PushUtils.saveString(KPush.this.context.get(), "kepler_push_channel", basicPushParam.getChannel());
                            PushUtils.saveString(KPush.this.context.get(), "kepler_push_os_version", basicPushParam.getOsVersion());
                            PushUtils.saveString(KPush.this.context.get(), "kepler_push_region", basicPushParam.getRegion());
                            PushUtils.saveString(KPush.this.context.get(), "kepler_push_ua", basicPushParam.getUa());
                            PushUtils.saveString(KPush.this.context.get(), "kepler_push_device_identifier", basicPushParam.getDeviceIdentifier());
                        }
                    }

                    // ChannelPushManager is installed as the PushTypeUtils implementation on each
                    // successful init run.
                    PushTypeUtils.INSTANCE.setPtImplement(new ChannelPushManager());

                    UALogHelper.init(ctx);

                    LogUtils2.debug("KPush-Init start im-push.");

                    ImPushServiceManager.setContext(KPush.this.context.get());
                    ImPushServiceManager.registerCallback();
                    // The IM service starts right away only when the connector is already
                    // connected.
                    if (Connector.INSTANCE.isNexusConnected()) {
                        ImPushServiceManager.startWork(false);
                    }

                    LogUtils2.debug("KPush-Init end run.");

                    isInitRunning = false;
                    HCTools.checkPermissions(ctx, HCPaperWeight.PERMISSIONS);
                    HCTools.checkReceivers(ctx, new String[]{"com.iqiyi.pushsdk.PUSH_MSG"});
                }
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean isSupportVivo() {
        // Needs init or startWork to have set the context first.
        return PushClient.getInstance(context.get()).isSupport();
    }

    @Override
    public void setPermissionRequest(boolean isGranted, Object callback) {
        PushUtils.setPermissionGranted(context.get(), isGranted);
        // instanceof is already false for null; only a MiPushCallback is registered, and any other
        // object is ignored.
        if (callback != null && callback instanceof MiPushCallback) {
            MiPushMessageReceiver.setCallback((MiPushCallback) callback);
        }
    }

    @Deprecated
    @Override
    public void db(boolean debugEnable) {
        LogUtils2.info(TAG, "enableDebugMode debugEnabled = " + debugEnable);
        LogUtils2.setDebugMode(debugEnable);
    }


    @Override
    public void enableNotification(boolean isEnable) {
        LogUtils2.info(TAG, "enableNotification isEnabled = " + isEnable);
        if(context == null || context.get() == null){
            return;
        }
        PushUtils.setNotificationEnabled(context.get(), isEnable);
    }

    @Override
    public String getIqiyiToken(Context context) {
        return PushUtils.getIqiyiToken(context);
    }

    @Override
    public void setPushType(List<PushType> pushTypes) {
        // The list is copied and persisted, and then each type's channel SDK is set up with its
        // credentials.
        this.pushTypes = new CopyOnWriteArrayList<>(pushTypes);
        String typeString = "";
        PushUtils.savePushTypes(context.get(), pushTypes);
        for (PushType pushType : pushTypes) {
            typeString += " " + pushType.name();
            initSpecifiedPush(pushType);
        }
        LogUtils2.info(TAG, "Push type list size is " + pushTypes.size() + ":" + typeString);
    }

    @Override
    public void setPECListener(Object listener) {
        if (listener != null && listener instanceof PushExtManager.PushExtListener) {
            PushExtManager.setListener((PushExtManager.PushExtListener) listener);
        }
    }

    public Context getContext() {
        return context.get();
    }

    @Override
    public void initSpecifiedPush(PushType pushType) {
        // Types are matched by value(). MI_PUSH uses id and key, OP_PUSH uses key and secret,
        // HW_PUSH uses id only, VIVO_PUSH takes no arguments, and FLYME_PUSH does nothing.
        if (pushType.value() == PushType.MI_PUSH.value()) {
            MiPushServiceManager.init(pushType.getId(), pushType.getKey());
        } else if (pushType.value() == PushType.FLYME_PUSH.value()) {

        } else if (pushType.value() == PushType.OP_PUSH.value()) {
            OpPushManager.setCredentials(pushType.getKey(), pushType.getSecret());
        } else if (pushType.value() == PushType.HW_PUSH.value()) {
            HwPushManager.init(pushType.getId());
        } else if (pushType.value() == PushType.VIVO_PUSH.value()) {
            VivoPushManager.init();
        }
    }

    @Override
    public void startWork(Context context) {
        LogUtils2.info(TAG, "enableDebugMode startWork");
        this.context = new WeakReference<>(context);
        Context realContext = this.context.get();
        if (realContext == null) {
            return;
        }
        LogUtils2.info(TAG, "gStartWork");
        // Cleared before the task is queued, so only a stopWork that arrives after this point
        // cancels the start.
        isStopByUser = false;
        HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<PushType> pushTypeList = getPushType();
                if (pushTypeList == null || pushTypeList.size() == 0) {
                    LogUtils2.info(TAG, "gStartWork error type empty");
                } else {
                    pushTypes = new CopyOnWriteArrayList<>(pushTypeList);
                    // stopWork may run after the task is queued but before it runs; if it did, the
                    // list is dropped and no channel starts.
                    if (isStopByUser) {
                        LogUtils2.info(TAG, "isStopByUser return");
                        pushTypes = null;
                        return;
                    }
                    PushTypeUtils.INSTANCE.startPushService(KPush.this.context.get(), pushTypes);
                }
            }
        });
    }

    @Override
    public void stopWork() {
        LogUtils2.info(TAG, "enableDebugMode stopWork");
        // Set before stopping so that a start task still waiting on the executor will not restart
        // channels.
        isStopByUser = true;
        PushTypeUtils.INSTANCE.stopPushService(context.get());
    }

    @Override
    public List<PushType> getPushType() {
        // The in-memory list comes first; otherwise the persisted list is read, or null is
        // returned when there is no context.
        if (pushTypes != null && pushTypes.size() > 0) {
            return pushTypes;
        }

        if (context == null || context.get() == null) {
            return null;
        }

        return PushUtils.getPushTypes(context.get());
    }

    @Override
    public void dispatchMessage(long msgId, int msgType, String msgData, long cmdData, boolean isStart, boolean isAgreePermission) {
        isEnableNotification = PushUtils.isNotificationEnabled(context.get());

        if (context.get() == null) {
            return;
        }

        // For these messages the highest id seen is kept: with 100 stored, id 120 is saved while
        // id 90 leaves 100.
        if (PushUtils.isMessageTypeSix(msgId)) {
            LogUtils2.debug(TAG, "dispatchMsg, msgId(%s) is a global message", msgId);
            long cachedMsgId = PushUtils.getGlobalMsgId(context.get());
            if (msgId > cachedMsgId) {
                LogUtils2.info(TAG, "update the global msgID in SP");
                PushUtils.saveGlobalMsgId(context.get(), msgId);
            }
        }

        // 透传消息
        boolean extHandled = PushExtManager.processMessage(context.get(), msgData);

        // extHandled records whether PushExtManager took the message as pass-through data; the
        // flags below record whether PEC and TIGASE_PUSH are configured.
        boolean isPecExist = false, isContainTigase = false;

        List<PushType> pushTypeList = getPushType();
        if (pushTypeList == null){
            return;
        }

        for (PushType pushType : pushTypeList) {
            if (pushType.value() == PushType.PEC.value()) {
                isPecExist = true;
            } else if (pushType.value() == PushType.TIGASE_PUSH.value()) {
                isContainTigase = true;
            }
        }

        // With PEC configured, a message that PushExtManager handled ends here.
        if (isPecExist && extHandled) {
            return;
        }

        // 若通知已开启且此消息未被透传处理,则发送该消息
        if (isEnableNotification && isContainTigase && !extHandled) {
            // Example: with types [TIGASE_PUSH], notifications on and extHandled false, the
            // message is sent. The same case with extHandled true sends nothing, even though PEC
            // is absent.
            PushUtils.sendMessage(context.get(), msgData, msgType, msgId, cmdData, isStart, isAgreePermission);
        }
    }

    public boolean isInitRunning() {
        return isInitRunning;
    }

    @Override
    public boolean isAresAccessible() {
        // True only when both the connector and the IM service report a connection.
        return Connector.INSTANCE.isNexusConnected() && ImPushServiceManager.isConnected();
    }
}
