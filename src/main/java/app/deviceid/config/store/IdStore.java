package app.deviceid.config.store;

/**
 * A key-value store the host gives for the ids (the app's preferences when none is given).
 */
public interface IdStore {

    String getString(String key, String defaultValue);

    void putString(String key, String value);
}
