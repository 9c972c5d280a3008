/*
 * Lazily created singleton with no state beyond its instance, built under double-checked locking.
 * SkinManager keeps it in its skins list.
 */
package org.velreren.video.qyskin.model.holder;

public class SkinHolder {
    private static volatile SkinHolder instance;

    private SkinHolder() {
    }

    public static SkinHolder getInstance() {
        if (instance == null) {
            synchronized (SkinHolder.class) {
                if (instance == null) {
                    instance = new SkinHolder();
                }
            }
        }
        return instance;
    }


}
