// Stand-in for MPAndroidChart's Highlight (not the real library; that one is not served here):
// the app only passes null arrays of it to clear highlights.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
