/*
 * Draws a filled circle with an outer ring behind the text view's normal content. The two colours
 * and the ring width are set through setters before drawing.
 */
package com.beltara.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    int strokeColor;
    int solidColor;
    private float strokeWidthPx;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The larger side sets the circle, and the view is then resized to that square; for
        // example, a 40x60 view gives diameter 60 and radius 30.
        int diameter = ((h > w) ? h : w);
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, strokePaint);
        // The inner circle is smaller by the ring width, so the stroke colour shows as a ring of
        // that width.
        canvas.drawCircle(radius, radius, radius - strokeWidthPx,
                solidPaint);

        super.draw(canvas);
    }

    public void setSolidColor(String color) {
        this.solidColor = Color.parseColor(color);
    }

    public void setStrokeColor(String color) {
        this.strokeColor = Color.parseColor(color);
    }

    public void setStrokeWidth(int dps) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // This converts dp to pixels; for example, 2 dp at density 1.5 gives a 3 px ring.
        strokeWidthPx = dps * scale;
    }
}
