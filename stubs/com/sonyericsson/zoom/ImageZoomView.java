/*
 * Stand-in: a small working replacement for the outside zoom library that ImageZoom uses.
 * Draws the part of its bitmap that the observed ZoomState selects, again on each update.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Zoom 1 fits the image into the view; the pan point lands on the view's centre.
        float scale = Math.min(getWidth() / (float) mBitmap.getWidth(),
                getHeight() / (float) mBitmap.getHeight()) * mState.getZoom();
        canvas.save();
        canvas.translate(getWidth() / 2f - mState.getPanX() * mBitmap.getWidth() * scale,
                getHeight() / 2f - mState.getPanY() * mBitmap.getHeight() * scale);
        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.restore();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
