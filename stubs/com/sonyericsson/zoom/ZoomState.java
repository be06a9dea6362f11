/*
 * Stand-in: a small working replacement for the outside zoom library that ImageZoom uses.
 * Holds the pan and zoom of an ImageZoomView; every setter marks the state changed, so the next
 * notifyObservers reaches the views.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

public class ZoomState extends Observable {

    // The image point shown at the centre of the view, as fractions of the image's width and height.
    private float mPanX;
    private float mPanY;
    // 1 fits the whole image into the view.
    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        mPanX = panX;
        setChanged();
    }

    public void setPanY(float panY) {
        mPanY = panY;
        setChanged();
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        setChanged();
    }
}
