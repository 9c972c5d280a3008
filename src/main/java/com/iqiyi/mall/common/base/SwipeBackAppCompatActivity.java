/*
 * Wraps each content view set on the activity in a SwipeBackLayout placed inside a RelativeLayout,
 * so the screen can be swiped back. swipeBackLayout exists only after setContentView, so calls
 * made before then are ignored.
 */
package com.iqiyi.mall.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackAppCompatActivity extends AppCompatActivity implements SwipeBackLayout.SwipeBackListener {

    private SwipeBackLayout swipeBackLayout;

    /**
     * Builds a new container on every call and registers the activity as the swipe listener.
     */
    private View getContainer(){
        RelativeLayout relativeLayout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        relativeLayout.addView(swipeBackLayout);
        return relativeLayout;
    }

    /**
     * Has no effect before setContentView has created the layout.
     */
    protected void enableSwipe(boolean enableSwipe){
        if(swipeBackLayout != null){
            swipeBackLayout.setEnablePullToBack(enableSwipe);
        }
    }

    public SwipeBackLayout getSwipeBackLayout(){
        return swipeBackLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so the view can then be wrapped by setContentView(View).
        View view = LayoutInflater.from(this).inflate(layoutResID,null);
        setContentView(view);

    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge){
        if(swipeBackLayout != null){
            swipeBackLayout.setDragEdge(dragEdge);
        }
    }

    @Override
    public void setContentView(View view) {
        // The container is installed first because that call creates swipeBackLayout, and the view
        // is added to it next.
        super.setContentView(getContainer());
        swipeBackLayout.addView(view);
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {

    }
}
