package com.velreren.multilink;

import android.content.Context;

import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.turbo.Turbo;
import com.velreren.multilink.turbo.TurboWrapper;

/**
 * The multi-link set-up of the process: the turbo started by {@link #init}, whose second network
 * downloads may use.
 */
public class MultiLinkConfig {

    public static final String TAG = "MultiLink";

    private static final MultiLinkConfig INSTANCE = new MultiLinkConfig();

    private volatile Turbo turbo;

    public static MultiLinkConfig getInstance() {
        return INSTANCE;
    }

    /** Starts the turbo of the given type (see TurboFactory); a second call replaces the first. */
    public synchronized void init(Context context, int turboType) {
        if (turbo != null) {
            turbo.disconnect();
        }
        Turbo created = new TurboWrapper(context, turboType);
        created.init();
        turbo = created;
    }

    /** The extra network, null before init or while none is available. */
    public TurboNetwork getTurboNetwork() {
        Turbo current = turbo;
        return current == null ? null : current.getNetwork();
    }
}
