// Stand-in for MPAndroidChart's PieEntry (not the real library; that one is not served here):
// one slice, its value and its label.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float mValue;
    private final String mLabel;

    public PieEntry(float value, String label) {
        mValue = value;
        mLabel = label;
    }

    public float getValue() {
        return mValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
