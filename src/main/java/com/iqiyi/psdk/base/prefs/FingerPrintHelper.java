/*
 * Supplies the device fingerprint string. It reads the stored value from StringUtils2 first and
 * queries the fingerprint module synchronously only when that value is empty. requestFingerPrint
 * instead asks the module to produce one through a callback that only logs success or failure.
 */
package com.iqiyi.psdk.base.prefs;

import com.iqiyi.psdk.base.AppContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallback;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class FingerPrintHelper {

    public static String getFingerPrint() {
        String fp = StringUtils2.getDeviceFingerprint();
        return StringUtils2.isEmpty(fp) ? fetchFingerPrint() : fp;
    }

    private static String fetchFingerPrint() {
        try {
            FingerPrintExBean exBean = new FingerPrintExBean(101);
            exBean.context = AppContext.getContext();
            // A RuntimeException from the module lookup or from this cast is reported, and the
            // method then returns an empty string rather than letting it escape.
            return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(exBean);
        } catch (RuntimeException re) {
            ErrorReporter.report(re);
        }
        return "";
    }

    public static void requestFingerPrint() {
        FingerPrintExBean bean = new FingerPrintExBean(104);
        bean.context = AppContext.getContext();
        bean.callback = new FingerPrintCallback() {
            @Override
            public void onFailure(String msg) {
                PassportLog.log("GphoneClient", "[FingerPrint] getFingerPrint failed!");
            }

            @Override
            public void onSuccess(String msg) {
                PassportLog.log("GphoneClient", "[FingerPrint] getFingerPrint success!");
            }

        };
        // The returned value is discarded; the outcome is seen only through the logging callback
        // above.
        ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(bean);
    }

    public static String getDefaultFingerPrint() {
        return "";
    }
}
