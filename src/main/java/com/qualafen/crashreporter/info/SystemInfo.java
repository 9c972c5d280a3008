package com.qualafen.crashreporter.info;

/**
 * Declares four public accessors, three typed String and one boolean, backed by no fields.
 */
public class SystemInfo {
    public String getId() {
        throw null;
    }

    public String getVersion() {
        throw null;
    }

    public String getPath() {
        throw null;
    }

    public boolean isEnabled() {
        throw null;
    }

}
