/*
 * Base for JSON-backed models, with helpers that read one field from an org.json object or array
 * and never throw: any exception is logged through LogUtils2 and the caller gets a fallback. The
 * scalar readers take an optional default (false, 0, 0L or "" when omitted). They return it when
 * the object is null or the key is empty, and otherwise use org.json's opt methods, which also
 * fall back to the default for a missing or non-coercible value. The array and object readers
 * return null instead.
 */
package com.iqiyi.basepay.parser;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.log.LogUtils2;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONBaseModel
    implements Serializable
{
    protected JSONArray readArr(JSONObject object, String key)
    {
        try
        {
            // A null object throws NullPointerException here, which is caught and logged, so the
            // method returns null.
            return object.optJSONArray(key);
        }
        catch (Exception e)
        {
            LogUtils2.logException(e);
        }
        return null;
    }

    protected boolean readBoolean(JSONObject object, String key)
    {
        return readBoolean(object, key, false);
    }

    protected boolean readBoolean(JSONObject object, String key, boolean defaultValue)
    {
        if ((object != null) && (!CommonUtils.isEmpty(key)))
        {
            try
            {
                // Writing the result back into defaultValue lets the single return below serve the
                // success path, the exception path and the skipped path alike.
                defaultValue = object.optBoolean(key, defaultValue);
            }
            catch (Exception e)
            {
                LogUtils2.logException(e);
            }
        }
        return defaultValue;
    }

    protected int readInt(JSONObject object, String key)
    {
        return readInt(object, key, 0);
    }

    protected int readInt(JSONObject object, String key, int defaultValue)
    {
        if ((object != null) && (!CommonUtils.isEmpty(key)))
        {
            try
            {
                return object.optInt(key, defaultValue);
            }
            catch (Exception e)
            {
                LogUtils2.logException(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected long readLong(JSONObject object, String key)
    {
        return readLong(object, key, 0L);
    }

    protected long readLong(JSONObject object, String key, long defaultValue)
    {
        if ((object != null) && (!CommonUtils.isEmpty(key)))
        {
            try
            {
                return object.optLong(key, defaultValue);
            }
            catch (Exception e)
            {
                LogUtils2.logException(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    protected JSONObject readObj(JSONArray array, int index)
    {
        try
        {
            // An out-of-range index or a non-object element makes optJSONObject return null; only
            // a null array reaches the catch.
            return array.optJSONObject(index);
        }
        catch (Exception e)
        {
            LogUtils2.logException(e);
        }
        return null;
    }

    protected JSONObject readObj(JSONObject object, String key)
    {
        try
        {
            return object.optJSONObject(key);
        }
        catch (Exception e)
        {
            LogUtils2.logException(e);
        }
        return null;
    }

    protected String readString(JSONObject object, String key)
    {
        return readString(object, key, "");
    }

    protected String readString(JSONObject object, String key, String defaultValue)
    {
        if ((object != null) && (!CommonUtils.isEmpty(key)))
        {
            try
            {
                // When the object is null or the key is empty, this line is skipped and the
                // default comes back exactly as the caller gave it, without passing through
                // nullToEmpty.
                defaultValue = CommonUtils.nullToEmpty(object.optString(key, defaultValue));
            }
            catch (Exception e)
            {
                LogUtils2.logException(e);
            }
        }
        return defaultValue;
    }
}
