// Stand-in for MPAndroidChart's PieChart (not the real library; that one is not served here):
// a small view that draws the slices, their labels and values, the hole and the legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    private PieData mData;
    /**
     * Kept so the app can configure it, but onDraw never draws it, whereas an MPAndroidChart chart
     * draws an enabled description's text.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private boolean mUsePercentValues = false;
    /** In dp. */
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    /** Touch setting: this stand-in does not spin on touch. */
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    /** Percent of the pie's radius. */
    private float mHoleRadius = 50f;
    /** Percent of the pie's radius. */
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    private float mRotationAngle = 270f;
    private int mEntryLabelColor = Color.WHITE;
    private Typeface mEntryLabelTypeface;
    /** In dp. */
    private float mEntryLabelTextSize = 13f;
    /** Share of each slice drawn so far while animateY runs. */
    private float mPhaseY = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Values are drawn as their share of the sum, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        mDragDecelerationFrictionCoef = newValue;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** No centre text is ever set on this stand-in, so there is nothing to draw. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * Only stored: this view handles no touch, whereas MPAndroidChart lets the user turn the pie
     * by dragging when this is on.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Only stored: tapping a slice highlights nothing here, unlike MPAndroidChart, which
     * highlights the tapped slice when this is on.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface tf) {
        mEntryLabelTypeface = tf;
    }

    public void setEntryLabelTextSize(float sizeDp) {
        mEntryLabelTextSize = sizeDp;
    }

    /** This stand-in draws no slice highlighted, so there is nothing to clear: it redraws. */
    public void highlightValues(Highlight[] highs) {
        // The array is ignored, whereas MPAndroidChart takes it as the slices to highlight, with
        // null clearing them.
        invalidate();
    }

    /** Grows the slices from nothing to their full size. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(easing);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        PieDataSet set = mData.getDataSet();
        float dp = getResources().getDisplayMetrics().density;
        RectF content = new RectF(getPaddingLeft() + mExtraLeft * dp, getPaddingTop() + mExtraTop * dp,
                getWidth() - getPaddingRight() - mExtraRight * dp, getHeight() - getPaddingBottom() - mExtraBottom * dp);
        if (mLegend.isEnabled()) drawLegend(canvas, set, content, dp);

        float radius = Math.min(content.width(), content.height()) / 2f - set.getSelectionShift() * dp;
        float sum = mData.getYValueSum();
        if (radius <= 0f || sum <= 0f) return;
        float cx = content.centerX(), cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * dp / radius);

        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f * mPhaseY;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            float transparent = radius * mTransparentCircleRadius / 100f;
            if (transparent > 0f) {
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, transparent, mPaint);
            }
            float hole = radius * mHoleRadius / 100f;
            if (hole > 0f) {
                mPaint.setColor(mHoleColor);
                canvas.drawCircle(cx, cy, hole, mPaint);
            }
        }

        // label and value of each slice, half-way between the hole's edge and the rim
        float textRadius = mDrawHole ? (radius + radius * mHoleRadius / 100f) / 2f : radius * 0.6f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value / sum * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (value == 0f) continue;
            float x = cx + (float) (textRadius * Math.cos(mid));
            float y = cy + (float) (textRadius * Math.sin(mid));
            float shown = mUsePercentValues ? value / sum * 100f : value;
            String valueText = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
            String label = set.getEntryForIndex(i).getLabel();

            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(set.getValueTextSize() * dp);
            mTextPaint.setTypeface(set.getValueTypeface());
            float valueHeight = mTextPaint.getTextSize();
            if (label != null) {
                mTextPaint.setColor(mEntryLabelColor);
                mTextPaint.setTextSize(mEntryLabelTextSize * dp);
                mTextPaint.setTypeface(mEntryLabelTypeface);
                canvas.drawText(label, x, y, mTextPaint);
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(set.getValueTextSize() * dp);
                mTextPaint.setTypeface(set.getValueTypeface());
                canvas.drawText(valueText, x, y + valueHeight, mTextPaint);
            } else {
                canvas.drawText(valueText, x, y + valueHeight / 2f, mTextPaint);
            }
        }
    }

    /**
     * Draws one colour square and label per slice, in rows (HORIZONTAL wraps them to the width,
     * VERTICAL puts one on each row), placed by the legend's alignments. Unless drawn inside, the
     * legend's space is taken off content.
     */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF content, float dp) {
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(10f * dp);
        mTextPaint.setTypeface(null);
        mTextPaint.setColor(Color.BLACK);
        float form = 8f * dp, formToText = 5f * dp;
        float xSpace = mLegend.getXEntrySpace() * dp;
        float lineHeight = Math.max(form, mTextPaint.getTextSize()) + mLegend.getYEntrySpace() * dp;

        List<List<Integer>> rows = new ArrayList<>();
        List<Float> rowWidths = new ArrayList<>();
        float blockWidth = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            float w = form + formToText + (label == null ? 0f : mTextPaint.measureText(label));
            int last = rows.size() - 1;
            boolean newRow = last < 0 || mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    || rowWidths.get(last) + xSpace + w > content.width();
            if (newRow) {
                rows.add(new ArrayList<>());
                rowWidths.add(w);
                last++;
            } else {
                rowWidths.set(last, rowWidths.get(last) + xSpace + w);
            }
            rows.get(last).add(i);
            blockWidth = Math.max(blockWidth, rowWidths.get(last));
        }
        float blockHeight = rows.size() * lineHeight;
        float yOffset = mLegend.getYOffset() * dp;

        float top;
        switch (mLegend.getVerticalAlignment()) {
            case TOP: top = content.top + yOffset; break;
            case BOTTOM: top = content.bottom - blockHeight - yOffset; break;
            default: top = content.centerY() - blockHeight / 2f;
        }
        for (int r = 0; r < rows.size(); r++) {
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case LEFT: x = content.left; break;
                case RIGHT: x = content.right - rowWidths.get(r); break;
                default: x = content.centerX() - rowWidths.get(r) / 2f;
            }
            float rowTop = top + r * lineHeight;
            for (int i : rows.get(r)) {
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x, rowTop + (lineHeight - form) / 2f, x + form, rowTop + (lineHeight + form) / 2f, mPaint);
                x += form + formToText;
                String label = set.getEntryForIndex(i).getLabel();
                if (label != null) {
                    canvas.drawText(label, x, rowTop + (lineHeight + mTextPaint.getTextSize()) / 2f - mTextPaint.descent() / 2f, mTextPaint);
                    x += mTextPaint.measureText(label);
                }
                x += xSpace;
            }
        }

        if (mLegend.isDrawInsideEnabled()) return;
        switch (mLegend.getVerticalAlignment()) {
            case TOP: content.top += blockHeight + yOffset; break;
            case BOTTOM: content.bottom -= blockHeight + yOffset; break;
            default:
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) content.left += blockWidth;
                else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) content.right -= blockWidth;
        }
    }
}
