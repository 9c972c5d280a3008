/*
 * Turns a raw response body into a model under the network adapter's ResponseParser contract. The
 * byte overload decodes the body with the given charset, logs it at debug level and hands the text
 * to parse(String). That method builds a JSONObject, delegates field mapping to the subclass's
 * parse(JSONObject), and records the raw text on the model unless the subclass already set one.
 */
package com.iqiyi.basepay.parser;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.velreren.net.adapter.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayBaseParser<T extends PayBaseModel> extends JSONBaseModel
    implements ResponseParser<T>
{
    private static final String TAG = "PayParsers";
    private final String mLogCategory = getClass().getSimpleName();

    protected PayBaseParser()
    {
    }

    // Falls back to the platform charset when the given one can't be used
    private String convertToString(byte[] bytes, String charset)
    {
        String str = null;
        if (bytes == null)
            return null;
        try
        {
            // An unknown charset name throws UnsupportedEncodingException, which the Exception
            // clause catches; an OutOfMemoryError while decoding leaves str null.
            str = new String(bytes, charset);
        }
        catch (Exception e)
        {
            str = new String(bytes);
        }
        catch (OutOfMemoryError e)
        {
        }
        return str;
    }

    public final T parse(String json)
    {
        if (CommonUtils.isEmpty(json))
            return null;
        try
        {
            // Malformed text throws JSONException here, which is logged and turned into a null
            // result.
            T model = parse(new JSONObject(json));
            if ((model != null) && (CommonUtils.isEmpty(model.getDataString())))
                model.setDataString(json);
            return model;
        }
        catch (JSONException e)
        {
            LogUtils2.logException(e);
            return null;
        }
    }

    @Override
    public T parse(byte[] bytes, String charset)
    {
        String str = convertToString(bytes, charset);
        try
        {
            LogUtils2.logDebug("PayParsers", this.mLogCategory, "result = ", str);
        }
        catch (Exception e)
        {
            LogUtils2.logException(e);
        }
        return parse(str);
    }

    public abstract T parse(JSONObject object);
}
