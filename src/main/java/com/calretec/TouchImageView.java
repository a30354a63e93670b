/*
 * Computes the image matrix from scratch on every call to applyZoom, so a pinch, setZoom,
 * setMaxZoom, a new drawable and a size change all end in the same result: fit, then scale. The
 * pinch listener passes its scale factor to setZoom, which clamps the value before applying it.
 */
package com.calretec;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture can be zoomed: the image is fitted into the view, then scaled about
 * the view centre by the zoom, which stays between 1 and the max zoom. Pinching changes the zoom.
 */
public class TouchImageView extends AppCompatImageView {
    public float maxZoom = 3f;
    public float zoom = 1f;
    public final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix that applyZoom sets; other
        // scale types would ignore it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current zoom, so pinch events compound: zoom 2 with
                // factor 1.5 asks for 3, which is then clamped to maxZoom.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
        // Re-clamps the current zoom, so lowering the max from 3 to 2 while zoomed to 2.5 pulls
        // the zoom down to 2.
        setZoom(zoom);
    }

    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(scale, maxZoom));
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    /** Waits for both a picture and a laid-out view; called again when either arrives. */
    public void applyZoom() {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size reports -1, so nothing is applied for it.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Scaling after the fit, about the view centre, keeps the fitted picture centred; at zoom
        // 1 the matrix is only the fit.
        matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
