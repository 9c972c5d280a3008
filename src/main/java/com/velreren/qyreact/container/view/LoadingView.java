/*
 * Builds a loading overlay from a layout resource and keeps references to a Lottie spinner and a
 * footer view. showLoading and hideLoading start and stop the spinner's animation and also switch
 * its visibility, and setLoadingColor sets the footer's background colour.
 */
package com.velreren.qyreact.container.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.qyreact.R;

public class LoadingView extends FrameLayout {
    LottieAnimationView spinnerView;

    View footerView;

    public LoadingView(@NonNull Context context){
        super(context);
        inflate(context, R.layout.main_loading_view, this);
        footerView = findViewById(R.id.lab_footer);
        spinnerView = (LottieAnimationView) findViewById(R.id.lab_footer_circle_loading);
    }

    public void hideLoading(){
        if(spinnerView != null){
            spinnerView.cancelAnimation();
            spinnerView.setVisibility(GONE);
        }
    }

    public void showLoading(){
        // The isAnimating check means a repeat call does nothing while the spinner is already
        // playing.
        if(spinnerView != null && !spinnerView.isAnimating()){
            spinnerView.setVisibility(VISIBLE);
            spinnerView.playAnimation();
        }
    }

    public void setLoadingColor(int color){
        footerView.setBackgroundColor(color);
    }
}
