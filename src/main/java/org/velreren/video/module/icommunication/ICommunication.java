package org.velreren.video.module.icommunication;

/**
 * A module that answers ModuleBean requests: a value at once, or an action with a callback.
 */
public interface ICommunication<T> {

    String getModuleName();

    <V> V getDataFromModule(T bean);

    <V> V getDataFromHostProcessModule(T bean);

    <V> void sendDataToModule(T bean, Callback<V> callback);

    void sendDataToModule(T bean);
}
