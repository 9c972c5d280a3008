package com.iqiyi.basepay.utils;

import android.net.Uri;
import android.os.Bundle;

/**
 * The cashier uri that each cashier page gets in its arguments under "uri_data".
 */
public class UriUtils {

    /**
     * Null when there are no arguments or no uri in them.
     */
    public static Uri getUri(Bundle arguments) {
        if (arguments == null) {
            return null;
        }
        String data = arguments.getString("uri_data");
        return CommonUtils.isEmpty(data) ? null : Uri.parse(data);
    }
}
