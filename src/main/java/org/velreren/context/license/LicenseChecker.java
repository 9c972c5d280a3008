/*
 * Decides whether the app is licensed, asking an installed provider when there is one and
 * otherwise reading stored flags. Both flag readers first read a boolean and, if the stored value
 * has another type, reread it as a string that counts only when it equals "true"; any caught
 * failure leaves false.
 */
package org.velreren.context.license;

import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;

public class LicenseChecker {

    public interface LicenseProvider {
        boolean hasLicense();
    }

    private static LicenseProvider provider;

    public static boolean readLicensedFlag(String key) {
        boolean result = false;
        try {
            result = QyContext.getAppContext().getSharedPreferences("LICENSED_NAME", 0).getBoolean(key, false);
        } catch (ClassCastException e) {
            ExceptionUtils.logException(e);
            try {
                String r = QyContext.getAppContext().getSharedPreferences("LICENSED_NAME", 0).getString(key, "false");
                result = "true".equals(r);
            } catch (ClassCastException e2) {
                ExceptionUtils.logException(e2);
            }
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return result;
    }

    public static boolean isLicensed() {
        // Copied to a local so the null check and the call use the same reference.
        LicenseProvider provider = LicenseChecker.provider;
        if (provider != null) {
            return provider.hasLicense();
        }
        // The separate preferences file is checked first; the settings store is read only if that
        // flag is false.
        return readLicensedFlag("HAVE_LICENSED") || isLicensedInSettings();
    }

    public static boolean isLicensedInSettings() {
        boolean result = false;
        try {
            result = SharedPrefs.getBoolean(QyContext.getAppContext(), "HAVE_LICENSED", false);
        } catch (ClassCastException e) {
            ExceptionUtils.logException(e);
            try {
                String r = SharedPrefs.getString(QyContext.getAppContext(), "HAVE_LICENSED", "");
                result = "true".equals(r);
            } catch (ClassCastException e2) {
                ExceptionUtils.logException(e2);
            }
        }
        return result;
    }
}
