/*
 * Builds a pingback as a map of string parameters and sends it one of three ways. dispatch hands
 * the map to an ActContract. send builds an act pingback through PingbackFactory, selected by the
 * "t" parameter. postToServer, also reached by send2, adds the common device and user fields,
 * wraps the map as a one-element JSON array in a "msg" form field and POSTs it to the stored URL.
 * addParam returns this, so calls chain.
 */
package com.iqiyi.basepay.pingback;

import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.contract.ActContract;
import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.factory.PingbackFactory;

public class Pingback2
{
    protected Map<String, String> params;
    private String url;

    public Pingback2()
    {
        // LinkedHashMap iterates in the order keys were added, so the posted fields keep that
        // order in the map.
        this("", new LinkedHashMap());
    }

    public Pingback2(String url)
    {
        this(url, new LinkedHashMap());
    }

    public Pingback2(String url, Map<String, String> params)
    {
        this.url = url;
        this.params = params;
    }

    // Common device and user parameters sent with every server pingback
    private Pingback2 addCommonParams()
    {
        // Because addParam keeps the first value for each key, any of these keys the caller
        // already set keeps the caller's value.
        addParam("p1", PayPingbackInfoUtils.getP1());
        addParam("u", PayBaseInfoUtils.getAgentType());
        addParam("pu", CommonUtils.isEmpty(AppInfoUtils.getAppId()) ? "" : AppInfoUtils.getAppId());
        addParam("v", PayBaseInfoUtils.getQiyiId());
        addParam("rn", CommonUtils.isEmpty(String.valueOf(System.currentTimeMillis())) ? "" : String.valueOf(System.currentTimeMillis()));
        addParam("de", PayPingbackInfoUtils.getDe());
        addParam("pru", "NA");
        addParam("hu", PayPingbackInfoUtils.getHu());
        addParam("bstp", "");
        addParam("mkey", PayPingbackInfoUtils.getKey());
        addParam("stime", CommonUtils.isEmpty(String.valueOf(System.currentTimeMillis())) ? "" : String.valueOf(System.currentTimeMillis()));
        addParam("mod", PayPingbackInfoUtils.getMode());
        addParam("ua_model", CommonUtils.isEmpty(CommonUtils.getDeviceModel()) ? "" : CommonUtils.getDeviceModel());
        addParam("iqid", PayPingbackInfoUtils.getIqid());
        addParam("biqid", PayPingbackInfoUtils.getBIqid());
        addParam("qyidv2", PayPingbackInfoUtils.getQiyiIdV2());
        return this;
    }

    public static Pingback2 altAct()
    {
        return new Pingback2(PingbackGlobal.getBaseUrl() + "/act?");
    }

    private Pingback2 self()
    {
        return this;
    }

    // Keeps the first value set for a key; empty values are stored as ""
    public Pingback2 addParam(String key, String value)
    {
        // E.g. addParam("t", "1") followed by addParam("t", "2") leaves "1".
        if (!this.params.containsKey(key))
        {
            if (CommonUtils.isEmpty(value))
                this.params.put(key, "");
            else
                this.params.put(key, value);
        }
        return self();
    }

    public void dispatch()
    {
        PingbackContract contract = ActContract.obtain();
        contract.putParams(this.params);
        contract.dispatch();
    }

    public void postToServer()
    {
        addCommonParams();
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(this.url);
        builder.setResponseType(String.class);
        builder.setMethod(HttpRequest.Method.POST);
        try
        {
            // A failure while building the JSON is logged and the request is still sent, without
            // the msg parameter.
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : this.params.entrySet())
                object.put(entry.getKey(), entry.getValue());
            array.put(object);
            builder.addParam("msg", array.toString());
        }
        catch (Exception e)
        {
            LogUtils2.logException(e);
        }
        // Both callbacks are empty, so the outcome of the post is not observed.
        builder.build().enqueue(new ResponseCallback<String>()
        {
            @Override
            public void onError(Exception exception)
            {
            }

            @Override
            public void onSuccess(String response)
            {
            }
        });
        // The message text was already serialized into the builder above, so clearing here does
        // not change what is sent and leaves the object empty for reuse.
        this.params.clear();
    }

    public void send()
    {
        // The "t" value selects the act pingback type; if it was never added, get returns null and
        // that null is passed on.
        PingbackFactory.createActPingback(this.params.get("t"), this.params).send();
    }

    public void send2()
    {
        postToServer();
    }
}
