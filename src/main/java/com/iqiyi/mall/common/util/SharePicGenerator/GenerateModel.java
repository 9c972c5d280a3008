package com.iqiyi.mall.common.util.SharePicGenerator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A picture drawn off screen from a view: the subclass builds its view in startPrepare and calls
 * prepared when the view is ready; GeneratePictureManager then draws it (and saves it when a save
 * path is set).
 */
public abstract class GenerateModel {

    protected Context mContext;
    protected ViewGroup mRootView;
    private String savePath;

    /** The root only supplies layout params for inflating; the picture's view is never added to it. */
    public GenerateModel(ViewGroup rootView) {
        mRootView = rootView;
        mContext = rootView.getContext();
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    /** The view to draw; ready once prepared has been called. */
    public abstract View getView();

    protected abstract void startPrepare(GeneratePictureManager.OnGenerateListener listener) throws Exception;

    /** Hands the ready view to the manager, which draws it and reports to the listener. */
    protected void prepared(GeneratePictureManager.OnGenerateListener listener) {
        GeneratePictureManager.getInstance().draw(this, listener);
    }
}
