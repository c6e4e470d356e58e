/*
 * Sends every touch to a ScaleGestureDetector. On the first pinch the view switches to MATRIX
 * scale type and starts from its current fitted matrix, so the image does not jump. scale is the
 * total zoom since that switch, kept between 1 and maxZoom. While zoomed and not pinching, finger
 * moves translate the same matrix. A tap made at zoom 1 is passed on as a click.
 */
package com.beltara.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with two fingers (up to maxZoom) and dragged while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * scale is the product of all factors applied since MATRIX mode began; 1 means the original
     * fit. lastX and lastY hold the previous pointer position for the next drag step.
     */
    private float maxZoom = 3f, scale = 1f, lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The matrix is copied before the switch because MATRIX mode otherwise draws with
                // whatever imageMatrix holds.
                if (getScaleType() != ScaleType.MATRIX) {
                    imageMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The factor is clamped so that scale * factor stays within [1, maxZoom]. For
                // example, scale 2.5, maxZoom 3 and a detector factor of 1.5 gives min(1.5, 1.2) =
                // 1.2, and scale becomes 3. Scale 1.2 with a factor of 0.5 gives max(0.833, 0.5) =
                // 0.833, and scale becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), maxZoom / scale));
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    /**
     * If scale is already above a lowered maxZoom, the next scale event brings it back down. With
     * scale 3 and maxZoom 2, the factor is capped at 2/3, so scale becomes 2.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag pans only when zoomed in and not pinching. lastX and lastY update on
                // every move, so each step moves by the latest finger delta.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting a finger while zoomed in does not count as a click; only at scale 1 does
                // it.
                if (scale <= 1f) {
                    performClick();
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events of the
        // gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
