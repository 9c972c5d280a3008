package org.velreren.video.module.plugincenter.exbean.util;

/**
 * Class names kept in the plugin cache, read back under the current packages: a cached instance or
 * state class (an older package name) becomes this module's class of the same simple name.
 */
public class ClassNameUtils {
    private static final String[] PACKAGES = {
            "org.velreren.video.module.plugincenter.exbean.",
            "org.velreren.video.module.plugincenter.exbean.state."};

    public static String getCompatClassName(String className) {
        if (className == null || className.length() == 0) {
            return className;
        }
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        for (String pkg : PACKAGES) {
            try {
                Class.forName(pkg + simpleName);
                return pkg + simpleName;
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return className;
    }
}
