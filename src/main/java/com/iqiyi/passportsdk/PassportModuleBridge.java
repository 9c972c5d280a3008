/*
 * Returns the passport module's data for a request bean built from code 102, cast to String.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.model.PassportExBean;

import org.velreren.video.module.icommunication.ModuleManager;

public class PassportModuleBridge {

    public static String getPassportUserData() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
    }
}
