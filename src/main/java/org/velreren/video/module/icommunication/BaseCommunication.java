package org.velreren.video.module.icommunication;

/**
 * Base of the modules: the app runs the modules in one process, so the host-process calls and the
 * callback-less send go to the module's own getDataFromModule and sendDataToModule.
 */
public abstract class BaseCommunication<T> implements ICommunication<T> {

    @Override
    public String getModuleName() {
        return getClass().getSimpleName();
    }

    @Override
    public <V> V getDataFromModule(T bean) {
        return null;
    }

    @Override
    public <V> V getDataFromHostProcessModule(T bean) {
        return getDataFromModule(bean);
    }

    @Override
    public <V> void sendDataToModule(T bean, Callback<V> callback) {
    }

    @Override
    public void sendDataToModule(T bean) {
        sendDataToModule(bean, null);
    }
}
