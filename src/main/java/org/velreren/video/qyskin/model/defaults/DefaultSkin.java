/*
 * Fallback skin of type TYPE_DEFAULT with id "-1". SkinStore seeds each scope's queue with one of
 * these.
 */
package org.velreren.video.qyskin.model.defaults;

import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.config.SkinType;
import org.velreren.video.qyskin.model.Skin;

public class DefaultSkin extends Skin {
    public DefaultSkin() {
        super(SkinType.TYPE_DEFAULT, SkinScope.SCOPE_ALL);
    }

    @Override
    public String getSkinId() {
        return "-1";
    }

}
