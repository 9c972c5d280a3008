/*
 * Abstract source of routes that subclasses load and report through a LoadCallback.
 */
package org.velreren.video.router.dynamic;

@SuppressWarnings("WeakerAccess")
public abstract class DynamicRouteLoader {

    public abstract void load(LoadCallback<Void> callback);

    public interface LoadCallback<T> {
    }
}
