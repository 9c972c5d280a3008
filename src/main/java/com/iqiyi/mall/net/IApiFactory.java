/*
 * Abstract source of API client instances, one per requested interface type.
 */
package com.iqiyi.mall.net;

public abstract class IApiFactory {
    public abstract <T> T makeApiClient(Class<T> clazz);
}
