/*
 * Chooses which registered loader serves a request, based on the type of its target view and on
 * which loaders exist. register stores one loader per kind, and select applies the priorities
 * documented on it. The Glide checks here return false, so the Glide loader is never picked, and a
 * target that is neither an ImageView nor null makes select throw.
 */
package org.velreren.basecore.imageloader;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ImageLoaderSelector {

    private ImageLoaderConfig config;

    private AbstractImageLoader frescoLoader;

    private AbstractImageLoader glideLoader;

    private AbstractImageLoader legacyLoader;

    public ImageLoaderSelector(ImageLoaderConfig config) {
        this.config = config;
        isGlideEnabled();
    }

    /**
     * Registering a kind again replaces the loader stored earlier.
     */
    public void register(AbstractImageLoader.ImageLoaderType loaderType, AbstractImageLoader loader) {
        switch (loaderType) {
            case FRESCO_LOADER:
                frescoLoader = loader;
                break;
            case GLIDE_LOADER:
                glideLoader = loader;
                break;
            case LEGACY_LOADER:
                legacyLoader = loader;
                break;
            default:
                break;
        }
    }

    /**
     * 1.target为SimpleDraweeView时，优先Fresco，其次Glide，否则使用自有加载器
     * 2.target为ImageView时，优先Glide，其次Fresco，否则使用自有加载器
     * 3.其他类型的target只能使用Glide，否则抛出异常
     * 4.target为null时，优先Glide，其次Fresco，否则使用自有加载器
     */
    public AbstractImageLoader select(ImageRequest2 request) {
        // The result can be null when the chosen kind was never registered, as with a selector
        // built without init.
        View target = request.getView();
        AbstractImageLoader loader;
        if (target != null) {
            // SimpleDraweeView is tested first because it is also an ImageView and would otherwise
            // fall into the next branch.
            if (target instanceof SimpleDraweeView) {
                if (isFrescoReady()) {
                    loader = frescoLoader;
                } else if (supportsGlide(target)) {
                    loader = glideLoader;
                } else {
                    loader = legacyLoader;
                }
            } else if (target instanceof ImageView) {
                if (supportsGlide(target)) {
                    loader = glideLoader;
                } else if (isFrescoReady()) {
                    loader = frescoLoader;
                } else {
                    loader = legacyLoader;
                }
            } else {
                if (supportsGlide(target)) {
                    loader = glideLoader;
                } else {
                    throw new IllegalStateException("unsupported view type=" + target.getClass().getName());
                }
            }
        } else {
            if (supportsGlide((View) null)) {
                loader = glideLoader;
            } else if (isFrescoReady()) {
                loader = frescoLoader;
            } else {
                loader = legacyLoader;
            }
        }
        return loader;
    }

    /**
     * Needs both the config flag and a registered Fresco loader.
     */
    private boolean isFrescoReady() {
        return config.getFrescoEnabled() && frescoLoader != null;
    }

    private static boolean isGlideEnabled() {
        return false;
    }

    private boolean supportsGlide(View target) {
        return false;
    }
}
