package org.velreren.basecore.storage;

/**
 * Whether the app runs sandboxed, that is under scoped storage, where shared external files are
 * out of reach.
 */
public class SandboxHelper {

    public static boolean isSandboxModel() {
        return StorageUtils.isScopedStorage();
    }
}
