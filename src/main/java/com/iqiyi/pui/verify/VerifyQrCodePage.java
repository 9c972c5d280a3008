package com.iqiyi.pui.verify;

import android.os.Bundle;

import com.iqiyi.pui.login.QrCodeLoginFragment;

/**
 * The QR-code verification of a new device (UiId.VERIFY_QR_CODE): the same QR login, but the
 * token is asked for as a new-device authorization of the page's phone ("phoneNumber" of its
 * arguments), so the account's device that scans it grants this one.
 */
public class VerifyQrCodePage extends QrCodeLoginFragment {

    @Override
    protected String getPageRpage() {
        return "VerifyQrCodePage";
    }

    @Override
    protected String[] getTokenArgs() {
        Object data = activity != null ? activity.getExtraData() : null;
        String phone = data instanceof Bundle ? ((Bundle) data).getString("phoneNumber") : null;
        return new String[]{"1", phone == null ? "" : phone, ""};
    }
}
