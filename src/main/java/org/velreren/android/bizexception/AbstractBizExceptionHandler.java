package org.velreren.android.bizexception;

public abstract class AbstractBizExceptionHandler<T extends ExceptionConfig>
        implements BizExceptionHandler<T> {

    /**
     * Never ignores; subclasses supply only matches and createBizException.
     */
    @Override
    public boolean isIgnored(T config) {
        return false;
    }
}
