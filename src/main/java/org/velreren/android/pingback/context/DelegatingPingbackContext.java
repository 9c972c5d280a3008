/*
 * Adapts a ParameterDelegate to the PingbackContext interface by forwarding each short-named
 * getter to the delegate's descriptive method, for example v to version, p1 to primaryId, u to
 * uniqueId and mod to model. A null delegate is replaced with the shared DefaultPingbackContext,
 * so the delegate field is never null. hwt is not forwarded and keeps the empty string from
 * BasePingbackContext.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * A {@link PingbackContext} implementation which delegates calls to the underlying
 * {@link ParameterDelegate} implementation specified by the constructor.
 */
public final class DelegatingPingbackContext extends BasePingbackContext {

    /**
     * Every call on this instance reaches DefaultPingbackContext, so its identity fields report
     * the missing context and come back empty.
     */
    public static final PingbackContext DEFAULT_CONTEXT =
            new DelegatingPingbackContext(DefaultPingbackContext.getInstance());

    private final ParameterDelegate delegate;

    public DelegatingPingbackContext(ParameterDelegate delegate) {
        this.delegate = delegate != null ? delegate : DefaultPingbackContext.getInstance();
    }

    @Override
    public String v() {
        return delegate.version();
    }

    @Override
    public String androidId() {
        return delegate.androidId();
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public String p1() {
        return delegate.primaryId();
    }

    @Override
    public String platformId() {
        return delegate.platformId();
    }

    @Override
    public String de() {
        return delegate.deviceId();
    }

    @Override
    public String macAddress() {
        return delegate.macAddress();
    }

    @Override
    public String imei() {
        return delegate.imei();
    }

    @Override
    public String u() {
        return delegate.uniqueId();
    }

    @Override
    public String hu() {
        // hu maps to huValue rather than huMirror; in MutablePingbackContext both give the same
        // result because huValue calls huMirror.
        return delegate.huValue();
    }

    @Override
    public String huMirror() {
        return delegate.huMirror();
    }

    @Override
    public String mod() {
        return delegate.model();
    }

    @Override
    public String qyidv2() {
        return delegate.qyidV2();
    }

    @Override
    public String mkey() {
        return delegate.masterKey();
    }

    @Override
    public String dfp() {
        return delegate.deviceFingerprint();
    }

    @Override
    public String gps() {
        return delegate.gpsLocation();
    }

    @Override
    public String lang() {
        return delegate.lang();
    }

    @Override
    public String pu() {
        return delegate.pageUrl();
    }
}
