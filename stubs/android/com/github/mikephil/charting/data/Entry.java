/*
 * Stand-in for the chart library's Entry: one value at an x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

    final float value;
    final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
