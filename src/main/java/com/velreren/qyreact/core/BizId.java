package com.velreren.qyreact.core;

/**
 * The RN businesses BizNames takes its ids from.
 */
public enum BizId {
    base,
    rnpaopao,
    rncomic,
    rnbaseline,
    rngamelive
}
