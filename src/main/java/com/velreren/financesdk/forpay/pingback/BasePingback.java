/*
 * Base for event senders that collect string parameters and post them as one JSON payload.
 * Parameters live in an insertion-ordered map. Subclasses supply prepareParams, which runs at the
 * start of each send, and finishParams, which runs after every addParam. doSend serializes the
 * map, enqueues an asynchronous POST and then clears the map so the instance can collect the next
 * event.
 */
package com.velreren.financesdk.forpay.pingback;

import android.text.TextUtils;

import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePingback<T extends BasePingback> implements PingbackEvent
{
    private String endpoint;
    protected Map<String, String> params;

    public BasePingback(String endpoint)
    {
        this(endpoint, new LinkedHashMap<String, String>());
    }

    protected BasePingback(String endpoint, Map<String, String> params)
    {
        this.endpoint = endpoint;
        this.params = params;
    }


    protected abstract T prepareParams();

    protected abstract T finishParams();

    /**
     * The first value for a key wins: addParam("t","20") followed by addParam("t","21") keeps
     * "20". Null or empty values are stored as "".
     */
    public T addParam(String key, String value)
    {
        if (!params.containsKey(key))
        {
            if (TextUtils.isEmpty(value))
            {
                params.put(key, "");
            } else
            {
                params.put(key, value);
            }
        }
        finishParams();
        return (T) this;
    }

    public void flush()
    {
        doSend();
    }

    private static ResponseCallback<String> sendCallback = new ResponseCallback<String>()
    {

        @Override
        public void onSuccess(String response)
        {
            PayLog.info("PayBasePingBack", "send pingback success");
        }


        @Override
        public void onError(Exception error)
        {
            PayLog.info("PayBasePingBack", "onErrorResponse: " + error);
        }
    };

    public void doSend()
    {
        prepareParams();
        HttpRequest.HttpRequestBuilder<String> builder = new  HttpRequest.HttpRequestBuilder<>();

        builder.setUrl(endpoint);
        builder.setWriteTimeout(0);
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(String.class);

        // The map becomes [{key: value, ...}] with URL-encoded values and is sent as the form
        // field "msg". If this step throws, the request still goes out without that field.
        JSONArray message = null;
        try
        {
            message = new JSONArray();
            JSONObject secondObject = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext())
            {
                Map.Entry<String, String> entry = iterator.next();
                // The one-argument URLEncoder uses the platform default charset, and a space
                // becomes "+".
                secondObject.put(entry.getKey(), URLEncoder.encode(entry.getValue()));
            }
            message.put(secondObject);
            builder.addParam("msg",message.toString());
        }  catch (Exception e)
        {
            PayLog.error(e);
            PayLog.info("PayBasePingBack", "post to json error");
        }
        HttpRequest<String> request = builder.build();
        request.enqueue(sendCallback);

        // The payload string was already built above, so clearing affects only the next event.
        params.clear();
    }
}
