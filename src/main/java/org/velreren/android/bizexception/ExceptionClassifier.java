/*
 * Turns an ExceptionConfig into a BizException ready to report, or into null. There are two paths,
 * chosen by isSystemError. Each starts from a hook that returns null by default (tryHandle or
 * handleFallback) and a fresh HandledFlag, which a hook or handler sets to suppress the fallback
 * wrapper. The system-error path consults a static, ordered handler list filled once in a static
 * initializer; the other path goes straight to QYBizException. Subclasses can change behaviour
 * only through the two protected hooks, because classify and findHandler are final.
 */
package org.velreren.android.bizexception;

import java.util.LinkedList;
import java.util.List;

import org.velreren.android.bizexception.classifier.QYBizException;
import org.velreren.android.bizexception.classifier.QYClassCastException;
import org.velreren.android.bizexception.classifier.QYClassNotFoundException;
import org.velreren.android.bizexception.classifier.QYConcurrentException;
import org.velreren.android.bizexception.classifier.QYIllegalStateException;
import org.velreren.android.bizexception.classifier.QYIndexOutofBoundsException;
import org.velreren.android.bizexception.classifier.QYInflateException;
import org.velreren.android.bizexception.classifier.QYNullPointerException;
import org.velreren.android.bizexception.classifier.QYOutOfMemoryError;
import org.velreren.android.bizexception.classifier.QYResourcesException;

public class ExceptionClassifier<T extends ExceptionConfig> {

    /**
     * List order is match priority: findHandler stops at the first handler whose matches is
     * true. The list is static and shared by every classifier.
     */
    protected static LinkedList<BizExceptionHandler> handlers = new LinkedList<>();

    static {
        // A new handler that could match the same throwables as an existing one must sit before it
        // to take priority.
        handlers.add(new QYClassCastException.ClassCastClassifier());
        handlers.add(new QYClassNotFoundException.ClassNotFoundClassifier());
        handlers.add(new QYConcurrentException.ConcurrentClassifier());
        handlers.add(new QYIndexOutofBoundsException.IndexOutOfBoundsClassifier());
        handlers.add(new QYInflateException.InflateClassifier());
        handlers.add(new QYIllegalStateException.IllegalStateClassifier());
        handlers.add(new QYNullPointerException.NullPointerClassifier());
        handlers.add(new QYOutOfMemoryError.OutOfMemoryClassifier());
        handlers.add(new QYResourcesException.ResourcesClassifier());
    }

    /**
     * Wraps in QYRuntimeException only when the handlers returned null without setting the flag; a
     * handler's own exception, or an ignore, passes through unchanged.
     */
    private BizException wrapAsRuntimeException(T config, HandledFlag handledFlag) {
        BizException exception = findHandler(config, handlers, handledFlag);
        if (exception == null && !handledFlag.isHandled()) {
            Throwable throwable = config.getThrowable();
            String bizMessage = config.build();
            exception = new QYRuntimeException(throwable);
            exception.setBizMessage(bizMessage);
        }
        return exception;
    }

    /**
     * Returning null with the flag unset lets resolveFirst fall back to QYBizException; an
     * override can return its own exception or mark the flag to drop the report.
     */
    protected BizException tryHandle(T config, HandledFlag handledFlag) {
        return null;
    }

    private BizException resolveFirst(T config) {
        HandledFlag flag = new HandledFlag();
        BizException ex = tryHandle(config, flag);
        if (ex == null && !flag.isHandled()) {
            ex = wrapAsBizException(config);
        }
        return ex;
    }

    private BizException wrapAsBizException(T config) {
        BizException ex = new QYBizException(config.getThrowable());
        ex.setBizMessage(config.build());
        return ex;
    }

    private BizException resolveWithFallbacks(T config) {
        HandledFlag flag = new HandledFlag();
        BizException ex = handleFallback(config, flag);
        if (ex == null && !flag.isHandled()) {
            ex = wrapAsRuntimeException(config, flag);
        }
        return ex;
    }

	/**
	 * Returns null for a null config, one not chosen for reporting or one a handler ignores.
	 * Non-system errors go through tryHandle, then QYBizException. System errors go through
	 * handleFallback, the handler list, then QYRuntimeException.
	 */
	public final BizException classify(T config) {
        // BizExceptionBuilder has already checked shouldReport, and DefaultExceptionConfig caches
        // its decision, so this second call gives the same answer.
        if (config == null || !config.shouldReport()) {
            return null;
        }
        if (!config.isSystemError()) {
            return resolveFirst(config);
        } else {
            return resolveWithFallbacks(config);
        }
    }

    // The first handler that can handle the config decides: it is either ignored or wrapped.
    protected final BizException findHandler(
            T config,
            List<BizExceptionHandler> handlers,
            HandledFlag handledFlag) {
        // These cases return null without marking the flag, which makes wrapAsRuntimeException
        // wrap the throwable.
        if (config == null || handlers == null || handlers.isEmpty()) {
            return null;
        }

        for (BizExceptionHandler handler : handlers) {
            if (handler.matches(config)) {
                // Marking the flag is what stops the caller from wrapping, so the null reaches
                // classify.
                if (handler.isIgnored(config)) {
                    handledFlag.markHandled();
                    return null;
                }
                return handler.createBizException(
                        config.getThrowable(),
                        config.build());
            }
        }
        return null;
    }
    
    /**
     * Returning null with the flag unset lets the handler list run.
     */
    protected BizException handleFallback(T config, HandledFlag handledFlag) {
        return null;
    }

    /**
     * Separates a deliberate drop from having no result when a step returns null; each resolve
     * method creates a fresh one per classify call.
     */
    public static class HandledFlag {
        private boolean handled = false;

        public void markHandled() {
            handled = true;
        }

        public boolean isHandled() {
            return handled;
        }
    }
}
