/*
 * Reads Android system properties by reflection on the hidden
 * android.os.SystemProperties.get(String, String), returning the given default when the class or
 * method cannot be reached. MIUI detection is simply whether ro.miui.ui.version.name is non-empty.
 */
package com.velreren.baselib.utils.device;

import android.text.TextUtils;

import com.velreren.baselib.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtils {

    public static String getMiuiVersionName() {
        if (isMiui()) {
            return getSystemProperty("ro.miui.ui.version.name", "");
        }
        return "";
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            // The target method is static, so the receiver argument is ignored. Reflection
            // failures are logged and fall through to defaultValue.
            return (String) getMethod.invoke(clazz, key, defaultValue);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
        }
        return defaultValue;
    }
}
