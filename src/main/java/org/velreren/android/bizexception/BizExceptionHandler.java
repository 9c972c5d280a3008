package org.velreren.android.bizexception;

public interface BizExceptionHandler<T extends ExceptionConfig> {

    boolean matches(T config);

    /**
     * Consulted only after matches returned true for the same config.
     */
    boolean isIgnored(T config);

    BizException createBizException(Throwable throwable, String bizMessage);

}
