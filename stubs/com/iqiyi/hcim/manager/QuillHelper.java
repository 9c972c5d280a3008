package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.utils.L;

/**
 * Stand-in for the IM SDK's diagnostic log (not in this project): lines go to the log; a log-upload
 * request is only logged, as there is no log server.
 */
public class QuillHelper {
    public static void writeLog(String line) {
        L.d(line);
    }

    public static void uploadLog(String request) {
        L.d("log upload requested: " + request);
    }
}
