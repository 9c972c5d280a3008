package app.upload.util;

/**
 * Request parameter values: null is sent as "".
 */
public class ParamUtils {
    public static String normalize(String value) {
        return value == null ? "" : value;
    }
}
