/*
 * Stand-in: a small working replacement for the outside zoom library that ImageZoom uses.
 * A drag on the view moves the pan of its ZoomState, so the picture follows the finger.
 */
package com.sonyericsson.zoom;

import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {

    private ZoomState mState;
    private float mX;
    private float mY;

    public void setZoomState(ZoomState state) {
        mState = state;
    }

    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = (x - mX) / v.getWidth();
            float dy = (y - mY) / v.getHeight();
            mState.setPanX(mState.getPanX() - dx / mState.getZoom());
            mState.setPanY(mState.getPanY() - dy / mState.getZoom());
            mState.notifyObservers();
        }
        mX = x;
        mY = y;
        return true;
    }
}
