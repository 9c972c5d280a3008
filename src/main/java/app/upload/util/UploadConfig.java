/*
 * A single process-wide switch that starts false and can be set directly.
 */
package app.upload.util;

public class UploadConfig {
    public static boolean enabled = false;
}
