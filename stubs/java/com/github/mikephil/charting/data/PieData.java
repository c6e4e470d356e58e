// Stand-in for MPAndroidChart's PieData (not the real library; that one is not served here):
// a pie chart's one data set; the value-text settings go to that set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {

    private final PieDataSet mDataSet;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (int i = 0; i < mDataSet.getEntryCount(); i++)
            sum += mDataSet.getEntryForIndex(i).getValue();
        return sum;
    }

    public void setValueFormatter(ValueFormatter f) {
        mDataSet.setValueFormatter(f);
    }

    public void setValueTextSize(float size) {
        mDataSet.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        mDataSet.setValueTextColor(color);
    }

    public void setValueTypeface(Typeface tf) {
        mDataSet.setValueTypeface(tf);
    }
}
