package com.velreren.baselib.utils.resource;

/**
 * Gives the id of a view resource of the app by its name (0 if there is none).
 */
public class IndicatorView {

    public static int getResourceId(String name) {
        return ResourceUtils.getIdentifier(name, "id");
    }
}
