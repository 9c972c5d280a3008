/*
 * Creates the LazyInit instance by reflection and runs its initialization, with both entry points
 * synchronized on the class. loadPassportInit builds PassportInit only while
 * LazyInitHolder.instance is null, stores it, then calls ensureInitialized with true. Later calls
 * skip creation and call ensureInitialized with false. ensureInitialized runs the holder's init
 * only while the initialized flag is false.
 */
package com.iqiyi.passportsdk;

import org.velreren.basecore.util.ExceptionUtils;

public final class PassportBootstrap {

    public static volatile boolean initialized = false;

    public static synchronized void ensureInitialized(boolean firstInit) {

        if (!initialized) {
            if (firstInit) {
                prepareBootstrap();
            }

            LazyInitHolder.instance.init();
        }
    }
    private static void prepareBootstrap() {

    }
    
    public static synchronized void loadPassportInit() {

        String className = "com.iqiyi.passportsdk.PassportInit";

        if (LazyInitHolder.instance == null) {
            LazyInit init = null;
            try {
                // newInstance needs an accessible no-argument constructor, and the result must be
                // a LazyInit subclass. Each of the three caught failures is only logged and leaves
                // init null.
                init = (LazyInit) Class.forName(className).newInstance();
            } catch (IllegalAccessException e) {
                ExceptionUtils.logException(e);
            } catch (InstantiationException e) {
                ExceptionUtils.logException(e);
            } catch (ClassNotFoundException e) {
                ExceptionUtils.logException(e);
            }

            // A null init becomes a RuntimeException naming the class and the calling thread, so
            // the holder is never set to null here.
            if (init == null) {
                throw new RuntimeException("can't find " + className + " [Thread is] " + Thread.currentThread());
            }

            LazyInitHolder.instance = init;
            ensureInitialized(true);
        } else {
            ensureInitialized(false);
        }
    }
}
