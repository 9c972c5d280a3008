/*
 * Keeps one OaidInfo per instance and fills it from several sources: a JSON copy in DeviceIdStore,
 * the Mdid SDK, the OaidService bound in this app's package, and an open-ID service reached by an
 * intent action. enableAndLoad runs ensureOaid, which tries the stored copy first and falls back
 * to the SDK and open-ID lookups only when no OAID is stored. loadOaid instead binds OaidService
 * and reads values through its stub. Every result is merged into the shared oaidInfo and flips
 * ready, which isReady and getOaidInfo expose.
 */
package org.velreren.video.util.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.deviceid.config.storage.DeviceIdStore;
import app.deviceid.util.DeviceSupport;
import vendor.openid.aidl.binder.IOpenID;

public class OaidFetcher {

    private Context context;

    private volatile OaidInfo oaidInfo = null;

    public OaidFetcher(Context context) {
        // The application context is kept when there is one, so the bindings and delayed saves
        // outlive a short-lived caller; if getApplicationContext returns null, the passed context
        // is used.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /**
     * Returns the stored record only if its JSON parses and isValid() accepts it. An empty store,
     * a parse failure and an invalid record all yield null, so callers treat them alike.
     */
    protected static OaidInfo loadCachedOaid(Context context) {
        String content = DeviceIdStore.getOaidJson(context);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                OaidInfo cached = new OaidInfo(json);
                if (cached.isValid()) {
                    return cached;
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Remote lookups start only when the record is missing or has an empty OAID. The SDK path also
     * needs isEnabled, but the open-ID bind is tried either way.
     */
    private void ensureOaid() {
        if (oaidInfo == null) {
            oaidInfo = loadCachedOaid(context);
        }
        if (oaidInfo == null || TextUtils.isEmpty(oaidInfo.oaid)) {
            if (isEnabled()) {
                try {
                    initMdid(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            bindOpenDeviceService();
        }
    }

    private boolean enabled = false;

    private synchronized boolean hasOaidService() {
        return oaidConnection != null && oaidConnection.getOaidService() != null;
    }

    /**
     * Copies the global disabled flag into enabled, then loads. isEnabled checks the global flag
     * again, so disabling later still takes effect.
     */
    public boolean enableAndLoad() {
        enabled = !OaidHelper.disabled;
        ensureOaid();
        return enabled;
    }

    public boolean isEnabled() {
        return enabled && !OaidHelper.disabled;
    }

    private OaidServiceConnection oaidConnection = null;

    /**
     * Set before bindService and cleared on connect or disconnect. loadOaid reads it under
     * bindLock so that no second bind is issued while one is pending.
     */
    private volatile boolean binding = false;

    private final Object bindLock = new Object();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null while the service is not connected, which is the case right after
     * bindOaidService because the connection arrives asynchronously. Fresh values are also merged
     * into oaidInfo so later getOaidInfo callers see them.
     */
    private OaidInfo fetchFromService(Context context) throws Exception {
        if (hasOaidService()) {
            IOaidService oaidService = oaidConnection.getOaidService();
            OaidInfo info = new OaidInfo();
            info.oaid = oaidService.getOaid();
            info.vaid = oaidService.getVaid();
            info.aaid = oaidService.getAaid();
            info.appVersion = OaidInfo.getAppVersion(context);

            if (oaidInfo == null) {
                oaidInfo = new OaidInfo();
            }
            oaidInfo.update(info);

            return info;
        }
        return null;
    }

    /**
     * Set only by a callback result or by saveOaidInfo; isReady also needs oaidInfo to be
     * non-null.
     */
    private boolean ready = false;

    boolean isReady() {
        return ready && oaidInfo != null;
    }
    /**
     * Connection to OaidService. On connect it wraps the binder, links a death recipient and
     * registers callback. A callback result updates oaidInfo, marks ready, unregisters the
     * callback and schedules an unbind.
     */
    private final class OaidServiceConnection implements ServiceConnection {

        Context context;
        public OaidServiceConnection(Context c) {
            context = c;
        }
        IOaidService oaidService = null;

        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // Clearing the stub on binder death makes hasOaidService false, so the next
                // loadOaid binds again.
                if (oaidService != null) {
                    oaidService.asBinder().unlinkToDeath(this, 0);
                }
                oaidService = null;
            }
        };

        private OaidCallback callback = new OaidCallback.Stub() {
            @Override
            public void onResult(OaidInfo info) throws RemoteException {
                if (oaidInfo == null) {
                    oaidInfo = new OaidInfo();
                }
                oaidInfo.update(info);
                ready = true;
                releaseAfterDelay();
            }
        };

        private void releaseAfterDelay() {
            //注销回调
            if (oaidService != null) {
                try {
                    oaidService.unregisterCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // The unbind waits 5000 ms on the main-looper handler, while the callback is
            // unregistered right away.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unbindFromService();
                }
            }, 5000);
        }

        public IOaidService getOaidService() {
            return oaidService;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            oaidService = IOaidService.OaidServiceStub.asInterface(service);
            // binding is cleared even when asInterface gives null, so after a failed connect
            // loadOaid can bind again.
            binding = false;
            if (service != null) {
                try {
                    service.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (oaidService != null) {
                    oaidService.registerCallback(callback);
                }
            } catch (Exception e) {
                //rpc异常
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            oaidService = null;
            binding = false;
        }

        private void unbindFromService() {
            // Skips the unbind when the stub is already gone, for example after binderDied or
            // onServiceDisconnected.
            if (!hasOaidService()) {
                return;
            }
            Intent intent = new Intent(context, OaidService.class);
            intent.setPackage(context.getPackageName());
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new connection object replaces oaidConnection, so hasOaidService stays false until
     * onServiceConnected runs on it.
     */
    private void bindOaidService(Context context) {
        binding = true;
        Context appContext = context.getApplicationContext();
        oaidConnection = new OaidServiceConnection(appContext);
        Intent intent = new Intent(context, OaidService.class);
        intent.setPackage(context.getPackageName());
        appContext.bindService(intent, oaidConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Skipped below API level 21. The shared info object collects the init code here and the ids
     * from the SDK callback, so whichever save runs later writes both.
     */
    private void initMdid(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        final OaidInfo info = new OaidInfo();
        MdidIdentifierListener listener = new MdidIdentifierListener(new MdidIdentifierListener.OaidResultCallback() {
            @Override
            public void onOaidResult(boolean support, String oaid, String vaid, String aaid) {
                info.support = support;
                info.oaid = oaid;
                info.vaid = vaid;
                info.aaid = aaid;
                info.timestamp = System.currentTimeMillis();
                info.appVersion = OaidInfo.getAppVersion(OaidFetcher.this.context);
                saveOaidInfo(OaidFetcher.this.context, info);
            }
        });
        info.initCode = listener.initSdk(context);

        info.timestamp = System.currentTimeMillis();
        info.appVersion = OaidInfo.getAppVersion(OaidFetcher.this.context);

        // Each call starts a new Timer; 60 * 1000 ms is one minute.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //超时后无论mdid是否返回结果都保存
                saveOaidInfo(context, info);
            }
        }, 60 * 1000);
    }

    public OaidInfo getOaidInfo() {
        return oaidInfo;
    }

    /**
     * Merges into the shared record instead of replacing it, and persists its toString() form as
     * the JSON that loadCachedOaid later parses. The listener is notified on every save, so one
     * initMdid can notify it twice: once from the SDK callback and once from the timer.
     */
    private void saveOaidInfo(Context context, OaidInfo info) {
        if (oaidInfo == null) {
            oaidInfo = new OaidInfo();
        }
        oaidInfo.update(info);
        DeviceIdStore.saveOaidJson(context, oaidInfo.toString());
        ready = true;
        if (listener != null) {
            listener.onOaidLoaded(oaidInfo);
        }
    }

    /**
     * Returns a ready record without IPC. Otherwise it reads from a connected service, or binds
     * under bindLock (only if no bind is pending) and then reads, which gives null until the
     * connection completes.
     */
    OaidInfo loadOaid(Context context) throws Exception {
        if (isReady() && oaidInfo != null) {
            return oaidInfo;
        }

        if (hasOaidService()) {
            return fetchFromService(context);
        }

        synchronized (bindLock) {
            if (binding) {
                return fetchFromService(context);
            }

            bindOaidService(context);
        }

        return fetchFromService(context);
    }


    /**
     * One-shot connection to the open-ID service. It reads the OAID, calls checkLimitState, and
     * saves a record holding only the oaid, timestamp and app version, then unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        private void unbindFromService() {
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("");
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            IOpenID openID = IOpenID.Stub.asInterface(iBinder);
            try {
                String oaid = openID.getOaid();
                openID.checkLimitState();
                OaidInfo info = new OaidInfo();
                info.oaid = oaid;
                info.timestamp = System.currentTimeMillis();
                info.appVersion = OaidInfo.getAppVersion(context);
                saveOaidInfo(context, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindFromService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Binds only when DeviceSupport reports open-ID support; bind failures are logged and ignored.
     */
    private void bindOpenDeviceService() {
        if (!DeviceSupport.isOpenIdSupported()) {
            return;
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("");
        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from saveOaidInfo, which runs on the Timer thread as well as on service-connection
     * and SDK callbacks, so implementations should not assume a particular thread.
     */
    private OaidFetcher.OaidListener listener;

    public void setListener(OaidFetcher.OaidListener listener) {
        this.listener = listener;
    }

    public interface OaidListener {
        void onOaidLoaded(OaidInfo oaidInfo);
    }
}
