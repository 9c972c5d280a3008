/*
 * Wraps java.util.Properties with typed getters that fall back to defaults. Repeated load calls
 * merge into one table, later values replacing earlier ones; getBoolean and getInt treat missing
 * or empty values as absent.
 */
package org.velreren.context.properties;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.velreren.context.error.ErrorReporter;

public class PropertyStore {
    
    private Properties properties = new Properties();
    
    public boolean load(InputStream inputStream) {
        try {
            // The reader uses the platform default charset and is not closed here; callers close
            // the stream.
            properties.load(new InputStreamReader(inputStream));
            return true;
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        return false;
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return getStringOrDefault(key, defaultValue);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getString(String key) {
        return properties.getProperty(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = getString(key);
        if (!TextUtils.isEmpty(v)) {
            // Any non-empty text other than "true" in any case, e.g. "yes", gives false rather
            // than the default.
            return Boolean.parseBoolean(v);
        }

        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String v = getString(key);
        if (!TextUtils.isEmpty(v)) {
            try {
                // A value such as "12a" or " 3" is reported and falls back to the default.
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                ErrorReporter.report(e);
                return defaultValue;
            }
        }

        return defaultValue;
    }
}
