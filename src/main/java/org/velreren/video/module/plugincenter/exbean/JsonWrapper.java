/*
 * Gives one read interface over an org.json JSONObject or a QsonObject, so plugin data parses the
 * same way whichever parser produced it. The type is fixed once in the constructor. Each getter
 * branches on it, using JSONObject's opt methods, which return defaults for missing keys, or the
 * QsonObject getter of the same shape.
 */
package org.velreren.video.module.plugincenter.exbean;

import com.velreren.qson.assist.QsonObject;

import org.json.JSONObject;

class JsonWrapper {
    private final boolean isJsonObject;
    private final Object wrapped;

    /**
     * Unwraps a wrapper passed in, so the stored object is always one of the two supported types.
     * A null or any other type throws UnsupportedOperationException.
     */
    JsonWrapper(Object object) {
        if (object instanceof JsonWrapper) {
            object = ((JsonWrapper) object).wrapped;
        }
        this.wrapped = object;
        if (object instanceof JSONObject) {
            isJsonObject = true;
        } else if (object instanceof QsonObject) {
            isJsonObject = false;
        } else {
            throw new UnsupportedOperationException("unknown " + object);
        }
    }

    public String getString(String name, String defaultValue) {
        return isJsonObject ? ((JSONObject) wrapped).optString(name, defaultValue)
                : ((QsonObject) wrapped).getString(name, defaultValue);
    }

    public long getLong(String name) {
        return isJsonObject ? ((JSONObject) wrapped).optLong(name)
                : ((QsonObject) wrapped).getLong(name);
    }

    public String getString(String name) {
        return isJsonObject ? ((JSONObject) wrapped).optString(name)
                : ((QsonObject) wrapped).getString(name);
    }

    public int getInt(String name) {
        return isJsonObject ? ((JSONObject) wrapped).optInt(name)
                : ((QsonObject) wrapped).getInt(name);
    }

    public int getInt(String name, int defaultValue) {
        return isJsonObject ? ((JSONObject) wrapped).optInt(name, defaultValue)
                : ((QsonObject) wrapped).getInt(name, defaultValue);
    }

    public double getDouble(String name, double defaultValue) {
        return isJsonObject ? ((JSONObject) wrapped).optDouble(name, defaultValue)
                : ((QsonObject) wrapped).getDouble(name, defaultValue);
    }

    public long getLong(String name, long defaultValue) {
        return isJsonObject ? ((JSONObject) wrapped).optLong(name, defaultValue)
                :((QsonObject)wrapped).getLong(name, defaultValue);
    }
}
