/*
 * Works out a display name for the device model once and keeps it in static fields for later
 * calls. When the system property ro.miui.ui.version.name is non-empty, it reads
 * android.os.SystemProperties by reflection, preferring ro.product.marketname and falling back to
 * ro.product.model. On other devices it uses Build.MODEL. Reflection errors are logged and leave
 * an empty string, and a null result becomes empty, so a returned value is never null.
 */
package org.velreren.basecore.storage;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.velreren.basecore.util.ExceptionUtils;

public class DeviceModel  {
    private static String cachedModel = "";
    private static boolean initialized;

    /**
     * The method is not synchronized, so two threads calling it for the first time can each run
     * the lookup before initialized is set.
     */
    static String getDeviceModel() {
        if (initialized) {
            return cachedModel;
        }

        if (isMiui()) {
            String model = "";
            try {
                Class clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getDeclaredMethod("get", String.class, String.class);
                // 尝试获取市场名
                model = (String) (method.invoke(clz, "ro.product.marketname", ""));
                // 获取不到则获取型号
                if (TextUtils.isEmpty(model)) {
                    model = (String) (method.invoke(clz, "ro.product.model", ""));
                }
            } catch (InvocationTargetException e) {
                ExceptionUtils.logException(e);
            } catch (NoSuchMethodException e) {
                ExceptionUtils.logException(e);
            } catch (IllegalAccessException e) {
                ExceptionUtils.logException(e);
            } catch (ClassNotFoundException e) {
                ExceptionUtils.logException(e);
            }
            // If reflection threw, model is still "" and that empty value is cached. Because
            // initialized is set below, the lookup is not retried.
            cachedModel = model;
        } else {
            cachedModel = Build.MODEL;
        }

        // Build.MODEL or the reflected call can yield null. Replacing it here keeps both the
        // cached value and the return value non-null.
        if (cachedModel == null) {
            cachedModel = "";
        }

        initialized = true;
        return cachedModel;
    }


    /**
     * The property is read with an empty default, so an absent property and a reflection failure
     * both count as not MIUI.
     */
    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""));
    }


    /**
     * Returns defaultValue unchanged when any of the four reflection exceptions is thrown. Unlike
     * getDeviceModel, it looks up get with getMethod, which finds public methods only.
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            Class systemProperty = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperty.getMethod("get", new Class[]{String.class, String.class});
            value = (String) getMethod.invoke(systemProperty, new Object[]{propName, defaultValue});
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.logException(e);
        } catch (ClassNotFoundException e) {
            ExceptionUtils.logException(e);
        }
        return value;
    }
}
