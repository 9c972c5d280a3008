/*
 * Runs the fetcher inside the service's process and serves its result over IOaidService. Every
 * stub method reads the fetcher, so onCreate must create it and start loading before any binder
 * call is served. Callbacks registered before a valid record exists wait in a RemoteCallbackList,
 * and the fetcher's listener broadcasts the loaded record to each of them.
 */
package org.velreren.video.util.oaid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Fetches the OAID in its own process (the OAID SDK is kept out of the main process) and hands
 * it to the bound clients, and to their callbacks once it arrives.
 */
public class OaidService extends Service {

    /**
     * RemoteCallbackList drops an entry when its client process dies; the list also serves as the
     * lock that orders registration against broadcast.
     */
    private final RemoteCallbackList<OaidCallback> callbacks = new RemoteCallbackList<>();
    private OaidFetcher fetcher;

    private final IOaidService.OaidServiceStub binder = new IOaidService.OaidServiceStub() {
        @Override
        public String getOaid() {
            OaidInfo info = fetcher.getOaidInfo();
            return info == null ? "" : info.oaid;
        }

        @Override
        public String getVaid() {
            OaidInfo info = fetcher.getOaidInfo();
            return info == null ? "" : info.vaid;
        }

        @Override
        public String getAaid() {
            OaidInfo info = fetcher.getOaidInfo();
            return info == null ? "" : info.aaid;
        }

        @Override
        public void registerCallback(OaidCallback callback) throws RemoteException {
            if (callback == null) {
                return;
            }
            // Holding the broadcast's lock keeps a registration from landing in the middle of a
            // broadcast; a callback registered while a valid record already exists is answered at
            // once and never stored.
            synchronized (callbacks) {
                OaidInfo info = fetcher.getOaidInfo();
                if (info != null && info.isValid()) {
                    callback.onResult(info);
                } else {
                    callbacks.register(callback);
                }
            }
        }

        @Override
        public void unregisterCallback(OaidCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        fetcher = new OaidFetcher(this);
        fetcher.setListener(new OaidFetcher.OaidListener() {
            @Override
            public void onOaidLoaded(OaidInfo oaidInfo) {
                synchronized (callbacks) {
                    // beginBroadcast takes a snapshot of the list and must be paired with
                    // finishBroadcast before the next broadcast starts; a client whose call fails
                    // is skipped so the remaining clients still get the record.
                    int n = callbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            callbacks.getBroadcastItem(i).onResult(oaidInfo);
                        } catch (RemoteException ignored) {
                        }
                    }
                    callbacks.finishBroadcast();
                }
            }
        });
        fetcher.enableAndLoad();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // kill unregisters every callback and makes later register calls on the list fail.
        callbacks.kill();
        super.onDestroy();
    }
}
