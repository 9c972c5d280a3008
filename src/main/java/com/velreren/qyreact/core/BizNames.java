/*
 * String constants for business IDs, each taken from a BizId constant's name, plus the bundle file
 * name built from the base ID.
 */
package com.velreren.qyreact.core;

public class BizNames {
    public static final String baseBizId = BizId.base.name();

    static {
        BizId.rnpaopao.name();
    }

    public static final String comicBizId = BizId.rncomic.name();

    static {
        BizId.rnbaseline.name();
    }

    public static final String gameLiveBizId = BizId.rngamelive.name();
    /**
     * Declared after baseBizId, so the base ID is already set when this is built; for example a
     * base ID of "base" gives "base.bundle".
     */
    public static final String bundleName = baseBizId + ".bundle";
}
