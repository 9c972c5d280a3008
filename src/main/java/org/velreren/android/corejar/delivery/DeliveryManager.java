/*
 * Holds the delivery pipeline's shared state: a lazily built singleton with one low-priority
 * worker thread and a cached passport token, plus the pingback sending that wraps MessageDelivery.
 * deliverObject hands an object to MessageDelivery.deliver, which builds a URL and calls back
 * here. QoS URLs go out with retry and light parameters. Other URLs go out guaranteed when
 * shouldDeliver allows it, and any nested ExBean is then delivered the same way. The token is
 * loaded on construction and reloaded on each login or logout broadcast; getInstance registers the
 * receiver for these broadcasts once registration succeeds.
 */
package org.velreren.android.corejar.delivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.velreren.baselib.utils.StringUtils2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.pingback.PingbackUrl;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.appender.LightParamAppender;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.deliver.exbean.DeliverBean;
import org.velreren.video.module.deliver.exbean.ExBean;
import org.velreren.video.module.deliver.exbean.SpecialBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class DeliveryManager {
    private static volatile DeliveryManager instance = null;
    /**
     * A single worker thread at one below normal priority (4). MessageDelivery.deliver hands it
     * work that starts on the main thread, and it runs tasks one at a time in the order they were
     * submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MessageDelivery_singlePool");
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });
    /**
     * MessageDelivery.getPpid reads this for every parameter set that carries a passport id. Its
     * token is replaced whenever the broadcast receiver reloads it.
     */
    public final PassportInfo passportInfo;
    private DeliveryManager() {
        passportInfo = new PassportInfo();
        passportInfo.load();
    }

    /**
     * Synchronized, so the instance is built once and registration never runs twice at the same
     * time. Registration is attempted on each call until it succeeds.
     */
    public static synchronized DeliveryManager getInstance() {
        if (instance == null) {
            instance = new DeliveryManager();
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("IPassportAction.BroadCast.LOGIN");
            filter.addAction("IPassportAction.BroadCast.LOGOUT");
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) return;
                    // Both passport actions only refresh the cached token; every other action is
                    // ignored.
                    switch (intent.getAction()) {
                        case "IPassportAction.BroadCast.LOGIN":
                        case "IPassportAction.BroadCast.LOGOUT":
                            // Uses the static instance, which is already set before the receiver
                            // is registered.
                            instance.passportInfo.load();
                            break;
                        default:
                            break;
                    }
                }
            };
            try {
                DebugLog.log("MessageDelivery", "registerReceiver");
                QyContext.getAppContext().registerReceiver(mReceiver, filter);
                DebugLog.log("MessageDelivery", "registered");
                // Set only after registerReceiver returns. A SecurityException is logged and
                // leaves this false, so the next getInstance call tries again.
                registered = true;
            } catch (SecurityException e) {
                ExceptionUtils.logException(e);
            }
        }
        return instance;
    }

    private static boolean registered = false;

    public void sendPingBack(PingbackUrl url) {
        // Public entry point; it always sends guaranteed, with default params disabled and no
        // retry.
        sendPingbackGuaranteed(url, true);
    }

    /**
     * Returns at once when called from the main thread, and the callbacks then run on the worker
     * thread; from any other thread the callbacks run before this method returns.
     */
    public void deliverObject(final Context context, final Object o) {
        MessageDelivery.deliver(context, o, new MessageDelivery.DeliveryCallback() {
            @Override
            public void onQosUrl(String url) {
                PingbackUrl pingbackUrl = PingbackUrl.of(url, 1);
                sendPingbackWithRetry(pingbackUrl);
            }
            @Override
            public void onUrl(String url) {
                deliverWithUrl(context, o, url);
            }
        });
    }

    private void deliverWithUrl(Context context, Object o, String url) {
        PingbackUrl pingback = PingbackUrl.of(url, 1);
        // The nested ExBean is delivered even when shouldDeliver blocks the outer pingback. A
        // SpecialBean's pingback is sent non-guaranteed.
        if (shouldDeliver(o)) {
            sendPingbackGuaranteed(pingback, !(o instanceof SpecialBean));
        }
        deliverExBean(context, o);
    }

    private void sendPingbackGuaranteed(PingbackUrl url, boolean guaranteed) {
        // A null or empty URL is dropped silently and not recorded as sent. Default params are
        // disabled, so only the parameters MessageDelivery put into the URL are sent.
        if (url != null && StringUtils2.isNotEmpty(url.getUrl())) {
            DebugLog.d("MessageDelivery", "addPingBackTask url:", url.getUrl());
            Pingback.instantPingback().initUrl(url.getUrl())
                    .disableDefaultParams()
                    .setGuaranteed(guaranteed)
                    .send();
            url.recordSent();
        }
    }

    private void sendPingbackWithRetry(PingbackUrl url) {
        if (url != null && StringUtils2.isNotEmpty(url.getUrl())) {
            DebugLog.d("MessageDelivery", "addPingBackTask url:", url.getUrl());
            Pingback.instantPingback().initUrl(url.getUrl())
                    .setParameterAppender(LightParamAppender.getInstance())
                    .enableRetry()
                    .send();
            url.recordSent();
        }
    }

    /**
     * Null and non-DeliverBean objects always deliver. Types 1 and 4 never deliver, type 2
     * delivers only when the gray version is non-empty, and any other type delivers. For example,
     * type "2" with an empty gray version returns false.
     */
    public boolean shouldDeliver(Object o) {
        boolean deliver = true;
        if (o != null && o instanceof DeliverBean) {
            String deliverType = ((DeliverBean) o).getDeliverType();
            boolean logined = !StringUtils2.isEmpty(AppProxy.getProvider().getVersion());
            if (("1".equals(deliverType)
                    || "2".equals(deliverType)
                    || "4".equals(deliverType)) && (!logined || !"2".equals(deliverType))
                    ) {
                // 类型1、2、4不投递，除非有灰度版本号且类型为2
                deliver = false;
            }
        }
        DebugLog.d("MessageDelivery", "isDeliverMBD:", deliver);
        return deliver;
    }

    /**
     * 投递DeliverBean中的ExBean
     */
    public void deliverExBean(Context context, Object object) {
        // Only the ExBean inside a DeliverBean is sent. Its plain URL goes through sendPingBack as
        // guaranteed and is not filtered by shouldDeliver.
        if (object instanceof DeliverBean) {
            ExBean exBean = ((DeliverBean) object).exBean;
            if (exBean != null ) {
                MessageDelivery.deliver(context, exBean, new MessageDelivery.DeliveryCallback() {
                    @Override
                    public void onQosUrl(String url) {
                        PingbackUrl pingbackUrl = PingbackUrl.of(url, 1);
                        sendPingbackWithRetry(pingbackUrl);
                    }

                    @Override
                    public void onUrl(String url) {
                        DebugLog.d("MessageDelivery", "龙源pingback:", url);
                        PingbackUrl pingbackUrl = PingbackUrl.of(url, 1);
                        sendPingBack(pingbackUrl);
                    }
                });
            }
        }
    }
    /**
     * Caches the token fetched from the passport module with a fixed PassportExBean request.
     */
    public static class PassportInfo {
        private String token;

        private String fetchFromPassport() {
            return (String) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(103));
        }

        public String getToken() {
            return token;
        }

        /**
         * Overwrites the token with a fresh fetch; the cast means a non-String reply throws
         * ClassCastException. Runs in the constructor and on each login or logout broadcast.
         */
        public void load() {
            token = fetchFromPassport();
        }
    }
}
