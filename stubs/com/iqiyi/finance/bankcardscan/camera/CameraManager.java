package com.iqiyi.finance.bankcardscan.camera;

import android.graphics.Rect;

import com.iqiyi.finance.bankcardscan.model.FrameData;

/**
 * Stand-in for the card scanner's camera manager (a device: the camera and its preview). It
 * hands a preview frame on whole as FrameData and frames the card in the middle of the last frame
 * it saw (a card-shaped box, 80% of the frame's width); frames come in the screen's orientation,
 * so none needs rotating. This machine has no camera, so no frames come.
 */
public class CameraManager {

    private int frameWidth;
    private int frameHeight;

    public boolean needRotate() {
        return false;
    }

    public FrameData buildFrameData(byte[] data, int width, int height) {
        frameWidth = width;
        frameHeight = height;
        return new FrameData(data, width, height);
    }

    public Rect getFramingRect() {
        int boxWidth = frameWidth * 4 / 5;
        int boxHeight = boxWidth * 54 / 86;
        int left = (frameWidth - boxWidth) / 2;
        int top = (frameHeight - boxHeight) / 2;
        return new Rect(left, top, left + boxWidth, top + boxHeight);
    }
}
