package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco drawee that tells its context (when it is an AnimatableListener, e.g. an activity) of each
 * animated image it starts, so the activity can stop and restart them with its own life cycle.
 */
public class QiyiDraweeView extends SimpleDraweeView {

    public interface AnimatableListener {
        void onAnimatableCreated(Animatable anim);
    }

    public QiyiDraweeView(Context context) {
        super(context);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QiyiDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        if (!(getContext() instanceof AnimatableListener)) {
            super.setImageURI(uri, callerContext);
            return;
        }
        final AnimatableListener listener = (AnimatableListener) getContext();
        setController(Fresco.newDraweeControllerBuilder()
                .setCallerContext(callerContext)
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (animatable != null) {
                            listener.onAnimatableCreated(animatable);
                        }
                    }
                })
                .build());
    }
}
