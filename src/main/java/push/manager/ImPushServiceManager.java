/*
 * Connects a push channel over a shared socket and routes the protobuf envelopes that arrive on
 * it. startWork registers a socket callback and calls connect, which sends an auth request on the
 * SDK executor and then waits up to 10 seconds on connectLock for the connect response that
 * onMsgArrived signals. If that attempt fails, a Timer retries every five minutes. Incoming bytes
 * are parsed into a PushEnvelope and switched on its element case: connect responses, plain and
 * dual push messages (acked, filtered, then dispatched to KPush), gateway responses and signals.
 * All state lives in one static instance: a weakly held Context, the connected and started flags,
 * the retry timer and a lazily built DualPushManager.
 */
package push.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import push.message.DualPushMessage;
import push.message.DualPushResp;
import push.message.PushConnectResp;
import push.message.PushEnvelope;
import push.message.PushMessage;
import push.message.PushPayload;
import push.message.SignalMsg;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.ares.GatewayResponseHandler;
import com.iqiyi.commom.KPush;
import com.iqiyi.commom.device.DeviceUtils;
import com.iqiyi.commom.filter.PushMessageFilter;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.SignalMessage;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.SocketBinder;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.impushservice.dual.DualPushManager;
import com.iqiyi.pushservice.PushType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton: the public static methods all act on the single instance created below, so instance
 * fields are effectively process-wide.
 */
public class ImPushServiceManager {

    /**
     * Cleared by connectImPush before each auth attempt and set only when a connect response
     * carries the code treated as success. Written under connectLock on the success path and read
     * by the waiting thread under the same lock.
     */
    private static boolean connected = false;

    /**
     * Set after a successful auth round and cleared by stopWork. While it is true, connect(false)
     * returns early, but self-started calls still proceed.
     */
    private static boolean started = false;
    private static boolean debugMode = false;

    /**
     * Held weakly so this manager does not keep the Context from being collected. Every use
     * re-reads get() and may see null, which makes connect, onMsgArrived and sendAuthRequest
     * return early.
     */
    private static WeakReference<Context> contextRef = new WeakReference<Context>(null);

    /**
     * Sends both the auth request and the message acks, and is shared with every DualPushManager
     * built here.
     */
    private AuthParams authParams = new AuthParams();
    /**
     * Created lazily when the socket closes or a dual message arrives, and rebuilt on every
     * connect response.
     */
    private DualPushManager dualPushManager;

    /**
     * Pairs the timed wait in connectImPush with the notifyAll in the connect-response branch of
     * onMsgArrived.
     */
    private final Object connectLock = new Object();

    private static ImPushServiceManager instance = new ImPushServiceManager();

    /**
     * Non-null only while a retry Timer is scheduled. startTryConnectTask uses this to avoid
     * scheduling a second timer.
     */
    private Timer connectTimer = null;
    /**
     * Time of the last connect that passed the throttle. 0 means none yet, and then the 10-second
     * throttle is skipped.
     */
    private long latestConnectTime = 0;

    private ImPushServiceManager() {

    }

    private SocketBinder.Callback socketCallback = new SocketBinder.Callback() {
        @Override
        public void onDataReceived(byte[] data, long[] timestamp) {
            try {
                // onMsgArrived handles protobuf and general exceptions itself, so this catch only
                // logs what escapes, such as an error thrown before parsing.
                onMsgArrived(data, timestamp);
            } catch (Exception e) {
                LogUtils2.error("onDataReceived msg broadcast error = " + e.toString());
            }
        }

        @Override
        public void onSocketClosed() {
            // Both close paths create the manager on demand, so onDisconnected can run even if no
            // connect response has arrived yet.
            if (null == dualPushManager) {
                dualPushManager = new DualPushManager(contextRef.get(), authParams);
            }
            dualPushManager.onDisconnected();
        }

        @Override
        public void onSocketClosedOnError(Throwable error) {
            if (null == dualPushManager) {
                dualPushManager = new DualPushManager(contextRef.get(), authParams);
            }
            dualPushManager.onDisconnected();
        }

        @Override
        public void onSocketConnected() {
            LogUtils2.debug(ImPushServiceManager.class.getSimpleName(), "onSocketConnected" + " connect");
            // Refreshes the weak context first, because startWork does nothing when the reference
            // has been cleared or was never set.
            setContext(HCSDK.INSTANCE.getSDKContext());
            // Passing true bypasses the started guard in connect, but the call is still subject to
            // the 10-second throttle.
            startWork(true);
        }

        @Override
        public int getBiz() {
            return 2;
        }
    };

    public static void registerCallback() {
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "setPushCallback");
        SocketBinder.INSTANCE.addCallback(instance.socketCallback);
    }

    /**
     * Instance-synchronized, the same monitor as startTryConnectTask, so cancelling and scheduling
     * never interleave. It is called from the executor thread, the timer thread and stopWork.
     */
    private synchronized void stopTryConnectTask() {
        if (null == connectTimer) {
            return;
        }
        try {
            LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "stopTryConnectTask");
            connectTimer.cancel();
        } catch (Exception e) {
            // ignored, the timer is dropped anyway
        }
        // Clearing the field even if cancel threw lets startTryConnectTask schedule a fresh timer
        // later.
        connectTimer = null;
    }

    /**
     * Marks the manager stopped, cancels pending retries and removes the socket callback, so later
     * data and socket events no longer reach this class.
     */
    public static synchronized void stopWork() {
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "stopWork");
        started = false;
        instance.stopTryConnectTask();
        instance.unregisterCallback();
    }

    private void connect(boolean isSelfStart) {
        // Starts that are not self-started are ignored once an auth round has succeeded. Socket
        // reconnects pass true and still go through.
        if (started && !isSelfStart) {
            LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "connect mStart true");
            return;
        }

        // Falls back to the SDK context when the weak reference is empty, and gives up silently if
        // that is null too.
        if (contextRef.get() == null) {
            if (HCSDK.getInstance().getSDKContext() == null) {
                return;
            }
            contextRef = new WeakReference<>(HCSDK.getInstance().getSDKContext());
        }
        final String deviceId = PushUtils.getDeviceId(contextRef.get());
        final int appId = PushUtils.getAppId(contextRef.get());
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
            "connect" + "  deviceId = " + deviceId + " appId = " + appId);
        // Without a non-empty device id and a positive app id, nothing is attempted and no retry
        // is scheduled.
        if (!TextUtils.isEmpty(deviceId) && appId > 0) {
            long currentTimeMilliSecond = System.currentTimeMillis();
            LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                "connect" + " isSelfStart = " + isSelfStart + " latestConnectTime = " + latestConnectTime
                    + " currentTimeMilliSecond = " + currentTimeMilliSecond);
            // Example: with latestConnectTime 1,000,000 and now 1,005,000, 1,000,000 + 10,000 is
            // greater than 1,005,000, so the call is dropped. At 1,010,001 it proceeds. Only self
            // starts are throttled, but every start that gets past this check updates the
            // timestamp.
            if (isSelfStart && (latestConnectTime >0 && latestConnectTime + 10 * 1000 > currentTimeMilliSecond)) {
                LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                    "connect frequently, ignore this");
                return;
            }
            latestConnectTime = currentTimeMilliSecond;
            // Runs off the caller's thread because connectImPush blocks for up to 10 seconds
            // waiting for the connect response.
            HCSDK.INSTANCE.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    // Drops any scheduled retry timer before trying directly.
                    stopTryConnectTask();

                    boolean ret = connectImPush();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "connect connectImPush result = " + ret);

                    if (ret) {
                        started = true;
                        stopTryConnectTask();
                        LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                            "onImPushConnected" + " pushType = " + PushType.TIGASE_PUSH.name());
                    } else {
                        // With false as the first argument, the timer's first run has no delay.
                        // After this failed attempt another one starts immediately, then repeats
                        // every five minutes.
                        startTryConnectTask(false, deviceId, appId);
                    }
                }
            });
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    private void unregisterCallback() {
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "resetPushCallback");
        SocketBinder.INSTANCE.removeCallback(socketCallback);
    }

    /**
     * Class-synchronized, so concurrent startWork and stopWork calls run one at a time. A context,
     * a device id and an app id are all required before the callback is registered and a connect
     * is tried.
     */
    public static synchronized void startWork(boolean isSelfStart) {
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "startWork");
        if (contextRef != null && contextRef.get() != null) {
            if (!TextUtils.isEmpty(PushUtils.getDeviceId(contextRef.get())) && PushUtils.getAppId(contextRef.get()) > 0) {
                registerCallback();
                instance.connect(isSelfStart);
            }
        } else {
            LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "startWork error mContext = null");
        }
    }

    /**
     * stopFirstAttempt picks the initial delay: true waits 300000 ms and false runs at once.
     * Either way the task then repeats every 300000 ms until a success or stopTryConnectTask
     * cancels it.
     */
    private synchronized void startTryConnectTask(boolean stopFirstAttempt, final String deviceId, final int appId) {
        if (connectTimer != null) {
            return;
        }
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "startTryConnectTask");
        TimerTask connectTask = new TimerTask() {
            @Override
            public void run() {

                LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                    "startTryConnectTask run deviceId = " + deviceId + " appid = " + appId);
                // deviceId and appId were captured when the timer was scheduled. If they are
                // invalid, the timer is cancelled instead of retrying forever.
                if (!TextUtils.isEmpty(deviceId) && appId > 0) {
                    boolean ret = connectImPush();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                        "startTryConnectTask connectImPush result = " + ret);
                    // On failure the timer keeps running, so the next attempt comes five minutes
                    // later.
                    if (ret) {
                        started = true;
                        stopTryConnectTask();
                        LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                            "onImPushConnected" + " pushType = " + PushType.TIGASE_PUSH.name());
                    }
                } else {
                    stopTryConnectTask();
                }
            }
        };

        connectTimer = new Timer();
        // retry every five minutes
        connectTimer
            .schedule(connectTask, stopFirstAttempt ? 300000L : 0L, 300000L);
    }

    private void onMsgArrived(byte[] data, long[] timestamp) {
        // Drops the frame when it is empty or when the context, config or unique id is
        // unavailable, since the ack and filter steps below need them.
        if (data == null || data.length == 0 || contextRef.get() == null
            || HCSDK.INSTANCE.getConfig() == null || HCSDK.INSTANCE.getConfig().getUniqueId() == null) {
            QuillHelper.writeLog("[Exception] onMsgArrived: msg empty");
            return;
        }
        String deviceId = PushUtils.getDeviceId(contextRef.get());
        String uniqueId = HCSDK.INSTANCE.getConfig().getUniqueId();
        try {
            // Malformed bytes make parseFrom throw InvalidProtocolBufferNanoException, which is
            // caught at the end and only logged.
            PushEnvelope oneMessage = PushEnvelope.parseFrom(data);

            // In debug mode every parsed envelope is broadcast with a millisecond timestamp to the
            // test action before routing.
            if (ImPushServiceManager.debugMode) {
                String logContent = "onMsgArrived oneMessage = " + oneMessage.toString();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                Date d = new Date(System.currentTimeMillis());
                String oprTime = format.format(d);
                Intent broadcastIntent = new Intent("com.iqiyi.sdk.android.test.action.MESSAGE");
                broadcastIntent.putExtra("message", "\n\n" + oprTime + "\n" + logContent + "\n");
                contextRef.get().sendBroadcast(broadcastIntent);
            }
            // The case numbers correspond to the element names in the trailing comments. Any other
            // case is ignored.
            switch (oneMessage.getElementCase()) {
                case 3: // push_connect_resp
                    PushConnectResp resp = oneMessage.getPushConnectResp();
                    String logContent = "onMsgArrived oneMessage = " + oneMessage.toString();
                    QuillHelper.writeLog("onMsgArrived: [push_connect_resp] " + logContent);

                    // Stays empty when the response is missing, so the success comparison below
                    // fails.
                    String mErrorCode = "";
                    if (resp != null) {
                        mErrorCode = resp.code;
                    }
                    // A fresh DualPushManager is built on every connect response, replacing the
                    // previous instance whatever the result code.
                    dualPushManager = new DualPushManager(contextRef.get(), authParams);
                    // Only an exact match counts as connected. The flag is set and the waiting
                    // connectImPush is woken under the lock. Because the waiter checks the flag
                    // under that same lock before waiting, a response that arrives early is not
                    // missed.
                    if (TextUtils.equals("A00000", mErrorCode)) {
                        synchronized (connectLock) {
                            connected = true;
                            connectLock.notifyAll();
                        }
                        dualPushManager.onConnected();
                    } else {
                        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "code: " + mErrorCode + " message: " + resp.message);
                    }
                    break;
                case 4: { // push_message
                    PushMessage pushMessage = oneMessage.getPushMessage();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                        "onMsgArrived oneMessage = " + oneMessage.toString());
                    QuillHelper.writeLog(
                        "onMsgArrived: [push_message] " + pushMessage.msgId + "-" + pushMessage.tag);
                    if (pushMessage != null) {
                        long msgId = pushMessage.msgId;
                        int appId = pushMessage.appId;
                        String message = pushMessage.message;
                        int type = pushMessage.type;
                        long netTime = pushMessage.serverTime;
                        boolean dropAfterVerifyAlivePushFailed = pushMessage.dropAfterVerifyAlivePushFailed;
                        boolean alwaysGroup = pushMessage.alwaysGroup;
                        // Type 1 messages are acked before the duplicate filter runs, so a
                        // filtered repeat is still acknowledged.
                        if (type == 1) {
                            String uid = HCPrefUtils.getUid(contextRef.get());
                            authParams.sendAck(deviceId, msgId, uid, uniqueId);
                        }

                        // The key combines msgId with an empty tag. A true filter result returns
                        // from onMsgArrived entirely, skipping dispatch.
                        if (PushMessageFilter.getInstance().filter(contextRef.get(),
                            PushUtils.makeMessageKey(pushMessage.msgId, ""))) {
                            return;
                        }

                        // Both sendTime and serverTime are passed, but dispatchMsg only logs
                        // sendTime and forwards serverTime to KPush.
                        dispatchMsg(msgId, appId, message, pushMessage.sendTime, netTime,
                            dropAfterVerifyAlivePushFailed, alwaysGroup);
                    }
                    break;
                }

                // Looks up a dual message that case 10 handed to dualPushManager.onMessage, by
                // msgId. The deliver flag decides whether it is dispatched. A filtered key returns
                // before removeMessage, leaving that entry in the manager.
                case 9: { // dual_push_resp
                    DualPushResp dualPushResp = oneMessage.getDualPushResp();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                        "onMsgArrived oneMessage = " + oneMessage.toString());
                    QuillHelper.writeLog("onMsgArrived: [dual_push_resp] " + dualPushResp.msgId);
                    if (dualPushResp != null && dualPushManager != null) {
                        boolean deliver = dualPushResp.deliver;
                        DualPushMessage dualPushMessage = dualPushManager.getMessage(dualPushResp.msgId);

                        String filterKey = PushUtils.makeMessageKey(dualPushMessage.msgId, dualPushMessage.tag);
                        if (PushMessageFilter.getInstance().filter(contextRef.get(), filterKey)) {
                            L.d("[FILTER] true 2: " + filterKey);
                            return;
                        }

                        if (deliver) {
                            dispatchMsg(dualPushMessage.msgId, dualPushMessage.appId,
                                dualPushMessage.message, dualPushMessage.sendTime, dualPushMessage.serverTime,
                                dualPushMessage.dropAfterVerifyAlivePushFailed, dualPushMessage.alwaysGroup);
                        }
                        dualPushManager.removeMessage(dualPushResp.msgId);
                    }
                    break;
                }

                // Acks type 1 messages, then filters by msgId plus tag, then hands the message and
                // the raw frame to DualPushManager. It is not dispatched here; case 9 dispatches
                // it when a matching response has deliver set.
                case 10: { // dual_push_message
                    DualPushMessage dualPushMessage = oneMessage.getDualPushMessage();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                        "onMsgArrived oneMessage = " + oneMessage.toString());
                    QuillHelper.writeLog(
                        "onMsgArrived: [dual_push_message] " + dualPushMessage.msgId + "-" + dualPushMessage.tag);
                    if (dualPushMessage != null) {
                        int type = dualPushMessage.type;
                        long msgId = dualPushMessage.msgId;
                        if (type == 1) {
                            // Re-checks the context, although the entry check of onMsgArrived
                            // already required it.
                            String uid =
                                contextRef.get() != null ? HCPrefUtils.getUid(contextRef.get()) : null;
                            authParams.sendAck(deviceId, msgId, uid, uniqueId);
                        }

                        String filterKey = PushUtils.makeMessageKey(dualPushMessage.msgId, dualPushMessage.tag);
                        if (PushMessageFilter.getInstance().filter(contextRef.get(), filterKey)) {
                            L.d("[FILTER] true 1\uff1a" + filterKey);
                            return;
                        }

                        if (null == dualPushManager) {
                            dualPushManager = new DualPushManager(contextRef.get(), authParams);
                        }
                        dualPushManager.onMessage(dualPushMessage, data);
                    }
                }
                break;
                // Forwards the payload together with the socket's receive timestamps to
                // GatewayResponseHandler.
                case 12: // gateway_response
                    PushPayload gatewayResponse = oneMessage.getGatewayResponse();
                    QuillHelper.writeLog("onMsgArrived: [gateway_response] " + data.length + ", " + gatewayResponse.id);
                    if (null != gatewayResponse) {
                        GatewayResponseHandler.handle(gatewayResponse, timestamp);
                    }
                    break;
                // Every signal goes to AppProxy first. Only if its deviceId equals KPush's own
                // device id is it also converted: the bid "AresDevLogUpload" uploads the log
                // content, and any other bid goes to the IM binder's signal callback when one is
                // set.
                case 13: { // signal
                    SignalMsg signal = oneMessage.getSignal();
                    LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                            "onMsgArrived oneMessage = " + oneMessage.toString());
                    QuillHelper.writeLog("onMsgArrived: [deviceId-signal] " + signal.messageId);
                    if (signal != null) {
                        AppProxy appProxy = new AppProxy();
                        appProxy.handleSignal(signal);

                        SignalMessage message = toSignalMessage(signal);
                        if (signal.deviceId.equals(KPush.INSTANCE.getDeviceId())) {
                            if (message.getBid().equals("AresDevLogUpload")) {
                                QuillHelper.uploadLog(message.getContent());
                            } else {
                                IMBinder.SignalCallback signalCallback = IMService.getImBinder().getSignalCallback();
                                if (signalCallback != null) {
                                    signalCallback.onSignalReceive(message);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        } catch (InvalidProtocolBufferNanoException e) {
            QuillHelper.writeLog("[Exception] onMsgArrived InvalidProtocolBufferNanoException e = " + e);
        } catch (Exception e) {
            QuillHelper.writeLog("[Exception] onMsgArrived e = " + e);
        }
    }

    /**
     * Blocks the calling thread: it clears connected, sends the auth request and, if sending
     * succeeded, waits at most 10 seconds. Example: a success response after 3 seconds wakes the
     * wait and returns true; no response within 10 seconds returns false.
     */
    private boolean connectImPush() {
        connected = false;
        boolean result = sendAuthRequest();
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "connectImPush result = " + result);
        if (result) {
            try {
                synchronized (connectLock) {
                    // Checking under the lock covers a connect response that was processed before
                    // the wait began.
                    if (!connected) {
                        connectLock.wait(10 * 1000);
                    }
                }

                LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
                    "connectImPush mConnect = " + connected);
                // Returns whatever the flag holds on wake-up. An exception, including an
                // interrupted wait, falls through to false.
                return connected;
            } catch (Exception e) {
                LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "connectImPush Exception = " + e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Drops null or empty message text. Otherwise forwards the message to KPush with serverTime;
     * sendTime only appears in the log line.
     */
    private void dispatchMsg(long msgId, int appId, String message, long sendTime, long serverTime, boolean dropAfterVerifyAlivePushFailed, boolean alwaysGroup) {
        LogUtils2.info(ImPushServiceManager.class.getSimpleName(),
            "dispatchMsg" + " appId = " + appId + " message " + message + " msgID " + msgId + " netTime = "
                + sendTime);
        if (TextUtils.isEmpty(message)) {
            LogUtils2.info(ImPushServiceManager.class.getSimpleName(), "dispatchMsg message null");
            return;
        }

        KPush.INSTANCE.dispatchMessage(msgId, appId, message, serverTime, dropAfterVerifyAlivePushFailed, alwaysGroup);
    }

    /**
     * Copies the fields one by one into the IM entity type passed to the signal callback.
     */
    private SignalMessage toSignalMessage(SignalMsg signal) {
        SignalMessage message = new SignalMessage();
        message.setMessageId(signal.messageId);
        message.setBid(signal.bid);
        message.setContent(signal.content);
        message.setCreateTime(signal.createTime);
        message.setDomain(signal.domain);
        message.setTtl(signal.ttl);
        return message;
    }

    /**
     * Returns false without sending anything when the context, config or unique id is missing.
     * Otherwise it fills Fields from preferences, the SDK config and PushUtils metadata lookups.
     * connectImPush treats the result of sendAuth as "request sent" and then waits for the reply.
     */
    private boolean sendAuthRequest() {
        if (contextRef.get() == null) {
            return false;
        }

        if (HCSDK.INSTANCE.getConfig() == null) {
            return false;
        }

        if (HCSDK.INSTANCE.getConfig().getUniqueId() == null) {
            return false;
        }

        AuthParams.Fields fields = new AuthParams.Fields();
        fields.uid = HCPrefUtils.getUid(contextRef.get());
        fields.uniqueId = HCSDK.INSTANCE.getConfig().getUniqueId();
        fields.deviceId = PushUtils.getDeviceId(contextRef.get());
        fields.appId = PushUtils.getAppId(contextRef.get());
        fields.appVer = PushUtils.getMetaData(contextRef.get(), "appVer");
        fields.pushType = 21;
        fields.deviceInfo = DeviceUtils.getDeviceInfo(contextRef.get());
        PushUtils.init(contextRef.get());
        fields.channel = PushUtils.getMetaData(contextRef.get(), "kepler_push_channel");
        fields.osVersion = PushUtils.getMetaData(contextRef.get(), "kepler_push_os_version");
        fields.region = PushUtils.getMetaData(contextRef.get(), "kepler_push_region");
        fields.ua = PushUtils.getMetaData(contextRef.get(), "kepler_push_ua");
        fields.sdkVersion = PushUtils.getSdkVersion(contextRef.get());
        fields.deviceIdentifier = PushUtils.getMetaData(contextRef.get(), "kepler_push_device_identifier");

        // instance.authParams is the same object as this.authParams, since only one instance
        // exists.
        return instance.authParams.sendAuth(fields);
    }

    /**
     * A null argument is ignored so the existing reference is kept. Otherwise the weak reference
     * is replaced.
     */
    public static synchronized void setContext(Context ctx) {
        if (ctx == null) {
            LogUtils2.debug(ImPushServiceManager.class.getSimpleName(), "context is null");
            return;
        }
        contextRef = new WeakReference<>(ctx);
    }
}
