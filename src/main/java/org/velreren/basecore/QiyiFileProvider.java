/*
 * A FileProvider whose attachInfo logs an IllegalArgumentException or any other RuntimeException
 * thrown during setup instead of letting it propagate.
 */
package org.velreren.basecore;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.velreren.basecore.util.ExceptionUtils;

public class QiyiFileProvider extends FileProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (IllegalArgumentException e) {
            ExceptionUtils.logException(e);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }
}
