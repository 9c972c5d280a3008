/*
 * Provides the permission test used by the privacy reads and corrects an LTE network type to NR on
 * API 29 and above. adjustNetworkType reads the ServiceState of the default data subscription,
 * falling back to the device-wide state. When isEmui() finds its system property set, it takes the
 * type from a reflective getHwNetworkType call. Otherwise it searches the ServiceState text for NR
 * state markers.
 */
package com.velreren.baselib.privacy;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TelephonyUtils {
    /**
     * Reads a system property through the hidden SystemProperties.get by reflection; any of the
     * four caught reflection failures leaves the result false.
     */
    private static boolean isEmui() {
        boolean result = false;

        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            String emuiVer = (String) method.invoke(null, "ro.build.version.emui");
            result = !TextUtils.isEmpty(emuiVer);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (InvocationTargetException e) {
            ExceptionUtils.logException(e);
        } catch (ClassNotFoundException e) {
            ExceptionUtils.logException(e);
        }

        return result;
    }


    /**
     * 根据系统类型获取当前网络
     */
    public static int adjustNetworkType(Context context, final int networkType) {
        int newNetworkType = networkType;
        // Only LTE readings on API 29 and above are re-examined; every other type is returned
        // unchanged.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasPermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        ServiceState ss = null;
                        int subId = getDefaultDataSubId();
                        // -1 means no default data subscription was found (it equals
                        // SubscriptionManager.INVALID_SUBSCRIPTION_ID), so the device-wide service
                        // state is used.
                        if (subId == -1) {
                            ss = tm.getServiceState();
                        } else {
                            try {
                                // Hidden per-subscription accessor; any failure is ignored and the
                                // default getServiceState result is used instead.
                                final Method method = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", int.class);
                                method.setAccessible(true);
                                ss = (ServiceState) method.invoke(tm, subId);
                            } catch (Throwable t) {
                            }
                            if (ss == null) {
                                ss = tm.getServiceState();
                            }
                        }

                        if (DebugLog.isDebug()) {
                            DebugLog.logDetail("PrivacyApi", "getServiceState: ", ss != null ? ss.toString() : "ss is NULL");
                        }

                        if (ss != null) {
                            if (isEmui()) {
                                try {
                                    // Vendor method on ServiceState; its value replaces the type
                                    // only when non-null.
                                    Method method = ServiceState.class.getMethod("getHwNetworkType");
                                    method.setAccessible(true);
                                    Integer result = (Integer) method.invoke(ss);
                                    if (result != null) {
                                        newNetworkType = result;
                                    }
                                } catch (Exception e) {
                                    ExceptionUtils.logException(e);
                                }
                            } else {
                                // Relies on the text of ServiceState.toString containing an
                                // nrState entry.
                                if (isNrConnected(ss.toString())) {
                                    newNetworkType = TelephonyManager.NETWORK_TYPE_NR;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any throwable, including a SecurityException, is logged, and the type set so
                    // far is returned.
                    ExceptionUtils.logThrowable(e);
                }
            }
        }
        return newNetworkType;
    }

    private static int getDefaultDataSubId() {
        int subId = -1;
        // The API exists from level 24; earlier versions always report -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Build.VERSION_CODES.N = 24
            subId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return subId;
    }

    private static boolean isNrConnected(String serviceState) {
        // Plain substring search, so a state string containing "nrState=CONNECTED" counts as NR.
        return !TextUtils.isEmpty(serviceState) && (serviceState.contains("nrState=NOT_RESTRICTED")
                        || serviceState.contains("nrState=CONNECTED"));
    }

    public static boolean hasPermission(final Context context, final String permission) {
        try {
            // Checks the permission for this process's pid and uid; a null context or permission,
            // or any RuntimeException from the check, gives false.
            return context != null && permission != null && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
