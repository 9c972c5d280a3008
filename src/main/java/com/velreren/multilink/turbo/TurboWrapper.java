/*
 * Delegates every Turbo call to the implementation that TurboFactory.create returns for the given
 * context and type code.
 */
package com.velreren.multilink.turbo;

import android.content.Context;

import com.velreren.multilink.model.TurboNetwork;

public class TurboWrapper implements Turbo {
    private Turbo turbo;

    /**
     * Created once, so every call goes to the same delegate.
     */
    public TurboWrapper(Context context, int turboType) {
        turbo = TurboFactory.create(context, turboType);
    }

    @Override
    public void init() {
        turbo.init();
    }

    @Override
    public TurboNetwork getNetwork() {
        return turbo.getNetwork();
    }

    @Override
    public void disconnect() {
        turbo.disconnect();
    }
}
