package com.iqiyi.passportsdk.session;

import android.net.Uri;

import com.iqiyi.passportsdk.config.PassportHost;

/**
 * URLs of the passport's H5 pages and QR codes.
 */
public class UrlBuilder {

    /** The passport H5 verification page, laid out for a portrait or a landscape screen. */
    public static String buildVcodeUrl(boolean portraitVertical) {
        return PassportHost.baseUrl() + "pages/verify/vcode.html?orientation="
                + (portraitVertical ? "portrait" : "landscape");
    }

    /** The QR code's login URL, with the account's mail when there is one. */
    public static Uri buildQrCodeUri(String url, String mail) {
        Uri uri = Uri.parse(url);
        if (mail == null || mail.isEmpty()) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("mail", mail).build();
    }
}
