/*
 * Builds and sends analytics events that carry a fixed set of device, user and app fields.
 * Instances post to the pingback base URL plus "/act?". On each send, BasePingback.doSend calls
 * prepareParams, which adds the default fields and then calls the optional FlushCallback, so an
 * owner can add its own fields before the request is built. Because addParam keeps the first value
 * for a key, any field a caller sets before the send wins over the default.
 */
package com.velreren.financesdk.forpay.pingback;

import android.os.Build;
import android.text.TextUtils;

import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.DeviceInfo;
import com.velreren.financesdk.forpay.util.DeviceUtils;

import org.velreren.android.pingback.PingbackGlobal;

public class AltPingback extends BasePingback<AltPingback>
{

    /**
     * Called once per send, after the defaults are added and before the params are serialized.
     */
    private FlushCallback listener;

    public static interface FlushCallback
    {
        void onFlush();
    }

    public AltPingback(String endpoint)
    {
        super(endpoint);
    }

    /**
     * Each call returns a new sender with its own parameter map. It posts to the app's pingback
     * server (PingbackGlobal's base URL, which the app's setting points).
     */
    public static AltPingback create()
    {
        return new AltPingback(PingbackGlobal.getBaseUrl() + "/act?");
    }

    @Override
    protected AltPingback prepareParams()
    {
        addDefaultParams();
        return this;
    }

    @Override
    protected AltPingback finishParams()
    {
        // finishDefaultParams adds nothing, so the finishParams call that follows every addParam
        // has no effect here.
        finishDefaultParams();
        return this;
    }

    public String getBiqid()
    {
        return DeviceInfo.getBiqid();
    }

    public String getIqid()
    {
        return DeviceInfo.getIqid();
    }

    public String getOsVersion()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    public String getDeviceId()
    {
        return  DeviceInfo.getDeviceId();
    }


    public String getHuId()
    {
        return  DeviceInfo.getHuId();
    }

    public String getMkey()
    {
        return DeviceInfo.getMkey();
    }

    public String getModel()
    {
        return DeviceInfo.getModel();
    }

    public String getPlatformId()
    {
        return DeviceInfo.getPlatformId();
    }

    public String getPuid()
    {
        // Gives an empty string rather than null when no user id is set.
        return !TextUtils.isEmpty(DeviceUtils.getUserId()) ? DeviceUtils.getUserId() : "";
    }

    public String getQyidv2()
    {
        return DeviceInfo.getQyidv2();
    }

    public String getRn()
    {
        // The current time in milliseconds as decimal text, so the emptiness check always passes.
        // rn and stime read the clock separately and can differ.
        return !TextUtils.isEmpty(String.valueOf(System.currentTimeMillis())) ?
            String.valueOf(System.currentTimeMillis()) : "";
    }

    public String getStime()
    {
        return !TextUtils.isEmpty(String.valueOf(System.currentTimeMillis())) ?
            String.valueOf(System.currentTimeMillis()) : "";
    }

    public String getUserId()
    {
        return DeviceUtils.getUserId();
    }


    public String getUaModel()
    {
        return !TextUtils.isEmpty(AndroidUtils.getDeviceModel()) ? AndroidUtils.getDeviceModel() : "";
    }

    public String getVersion()
    {
        return DeviceUtils.getClientVersion();
    }

    public void setListener(FlushCallback listener)
    {
        this.listener = listener;
    }

    protected AltPingback addDefaultParams()
    {
        addParam("p1", getPlatformId());
        addParam("u", getUserId());
        addParam("pu", getPuid());
        addParam("v", getVersion());
        addParam("rn", getRn());
        addParam("de", getDeviceId());
        // Always "NA" unless a subclass overrides getMethod.
        addParam("pru", getMethod());
        addParam("hu", getHuId());
        addParam("mkey", getMkey());
        addParam("stime", getStime());
        addParam("mod", getModel());
        addParam("ua_model", getUaModel());
        addParam("qyidv2", getQyidv2());
        addParam("osv", getOsVersion());
        addParam("biqid", getBiqid());
        addParam("iqid", getIqid());

        // Runs after the defaults, so the callback can add fields such as a type code to the same
        // request.
        if (listener != null)
        {
            listener.onFlush();
        }
        return this;
    }

    protected AltPingback finishDefaultParams()
    {
        return this;
    }

    public String getMethod()
    {
        return "NA";
    }
}
