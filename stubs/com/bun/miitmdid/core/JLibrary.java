// Stand-in for the MSA OAID SDK, which no registry serves: its native entry needs no loading here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
