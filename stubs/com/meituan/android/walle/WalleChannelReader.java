package com.meituan.android.walle;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Stand-in for Walle's channel reader (not served by any registry). Walle reads the channel info that
 * its packer writes into the APK's signing block; this reads the same key/value info from the file
 * walle-channel.properties in the app's files directory, and like Walle answers null when the build
 * carries none.
 */
public class WalleChannelReader {

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static String get(Context context, String key) {
        File file = new File(context.getFilesDir(), "walle-channel.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties info = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            info.load(in);
        } catch (Exception e) {
            return null;
        }
        return info.getProperty(key);
    }
}
