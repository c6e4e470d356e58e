// Stand-in for MPAndroidChart's ValueFormatter (not the real library; that one is not served here):
// turns a slice's value into the text drawn on it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
