/*
 * Keeps weak references to the animations that drawee views report, so they are stopped when the
 * activity pauses and restarted when it resumes without being held alive. The same set is locked
 * for pruning, adding and iterating.
 */
package org.velreren.android.video.ui.account.base;

import android.graphics.drawable.Animatable;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.velreren.basecore.widget.QiyiDraweeView;

public abstract class AccountBaseActivity extends PBActivity implements QiyiDraweeView.AnimatableListener {

    /**
     * Collected animations leave their references empty, and those entries are removed only on the
     * next onAnimatableCreated.
     */
    Set<WeakReference<Animatable>> animatableRefs = new HashSet<WeakReference<Animatable>>();

    @Override
    public void onAnimatableCreated(Animatable anim) {
        // Pruning cleared references before each add keeps the set from growing with dead entries.
        synchronized (animatableRefs) {
            // 清除已经被回收的引用
            Iterator<WeakReference<Animatable>> itr = animatableRefs.iterator();
            while (itr.hasNext()) {
                WeakReference<Animatable> ref = itr.next();
                Animatable animatable = ref.get();
                if (animatable == null) {
                    itr.remove();
                }
            }
            // 放入新引用
            animatableRefs.add(new WeakReference<Animatable>(anim));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (animatableRefs) {
            for (WeakReference<Animatable> ref : animatableRefs) {
                Animatable animatable = ref.get();
                if (animatable != null) {
                    // Entries whose animation has been collected are skipped, here and in
                    // onResume.
                    animatable.stop();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (animatableRefs) {
            for (WeakReference<Animatable> ref : animatableRefs) {
                Animatable animatable = ref.get();
                if (animatable != null) {
                    animatable.start();
                }
            }
        }
    }
}
