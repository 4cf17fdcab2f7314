/*
 * Stand-in for the chart library's XAxis: how the x labels are drawn.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { TOP, BOTTOM }

    public int textColor = 0xFF000000;
    public float textSize = 10f;
    public int labelsToSkip = -1;

    /**
     * Ignored; labels always go at the bottom, unlike the library.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setDrawAxisLine(boolean draw) {
    }

    public void setLabelsToSkip(int skip) {
        labelsToSkip = skip;
    }
}
