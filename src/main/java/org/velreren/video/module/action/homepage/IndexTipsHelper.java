package org.velreren.video.module.action.homepage;

/**
 * The home page's tips helper that the client module hands out (IClientApi.getIndexTipsHelper).
 */
public interface IndexTipsHelper {
}
