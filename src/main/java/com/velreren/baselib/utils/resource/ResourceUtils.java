/*
 * Resolves resource ids by name and type in the app's own package, using the application context.
 * getIdByName looks up the "id" type.
 */
package com.velreren.baselib.utils.resource;

import android.content.Context;

import org.velreren.context.QyContext;

/**
 * Looks resources of the app up by name.
 */
public class ResourceUtils {

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    static int getIdentifier(String name, String type) {
        Context context = QyContext.getAppContext();
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier returns 0 when nothing matches, the same result as the null cases above.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
