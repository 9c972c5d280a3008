/*
 * Bridges the Mdid SDK's identifier callback to a plain result callback. initSdk starts the SDK
 * with this object as its listener and logs the returned code. When the SDK later calls OnSupport,
 * the OAID, VAID and AAID are read from the supplier and passed to the callback given at
 * construction.
 */
package org.velreren.video.util.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidIdentifierListener implements IIdentifierListener {

    private OaidResultCallback callback;

    public MdidIdentifierListener(OaidResultCallback cb) {
        this.callback = cb;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // Nothing is forwarded when the supplier or the callback is null, so the callback may
        // never fire for a given init.
        if (idSupplier != null && callback != null) {
            String oaid = idSupplier.getOAID();
            String vaid = idSupplier.getVAID();
            String aaid = idSupplier.getAAID();
            callback.onOaidResult(isSupport, oaid, vaid, aaid);
        }
    }

    public int initSdk(Context context) {
        String name = "unkown";
        long begin = System.currentTimeMillis();
        // The returned code is only mapped to a readable name for the log line; any code that is
        // not listed keeps the default name, and the raw code is returned unchanged.
        int id = MdidSdkHelper.InitSdk(context, true, this);
        long time = System.currentTimeMillis() - begin;
        if (id == 1008612) {
            name = "INIT_ERROR_DEVICE_NOSUPPORT";
        } else if (id == 1008613) {
            name = "INIT_ERROR_LOAD_CONFIGFILE";
        } else if (id == 1008611) {
            name = "INIT_ERROR_MANUFACTURER_NOSUPPORT";
        } else if (id == 1008614) {
            name = "INIT_ERROR_RESULT_DELAY";
        } else if (id == 1008615) {
            name = "INIT_HELPER_CALL_ERROR";
        } else if (id == 1008610) {
            name = "INIT_ERROR_BEGIN";
        }
        Log.i(MdidIdentifierListener.class.getSimpleName(), "getIds value:" + id + " msg:" + name + name + " time:" + time);
        return id;
    }

    public interface OaidResultCallback {
        public void onOaidResult(boolean success, String oaid, String vaid, String aaid);
    }
}
