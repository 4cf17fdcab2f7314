/*
 * Stand-in for the chart library's LineDataSet: the entries of one line and how it is drawn.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    final List<Entry> entries;
    final String label;
    int color = 0xFF000000;
    float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * These setters are empty in this stub and keep nothing, unlike the library, which stores each
     * setting.
     */
    public void setDrawValues(boolean draw) {
    }

    public void setDrawCircles(boolean draw) {
    }

    public void setCircleSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleColorHole(int color) {
    }

    public void setDrawCubic(boolean cubic) {
    }

    public void setCubicIntensity(float intensity) {
    }
}
