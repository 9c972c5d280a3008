package org.velreren.android.corejar.proxy;

import android.content.Context;

import org.velreren.context.QyContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's persistent diagnostic log (xlog): a line per record in files/xlog/MODULE.log. Without an
 * app context nothing is kept.
 */
public class AppProxy {

    public static synchronized void recordXlog(String tag, String module, String text) {
        Context context = QyContext.getAppContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "xlog");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, module + ".log"), true)) {
            writer.write(time + " [" + tag + "] " + text + "\n");
        } catch (IOException e) {
            // the xlog is best effort
        }
    }
}
