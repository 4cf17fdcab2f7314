/*
 * Stand-in for the chart library's LineData: the x labels and the lines over them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    final List<String> xValues;
    final List<LineDataSet> dataSets;

    public LineData(List<String> xValues, List<LineDataSet> dataSets) {
        this.xValues = xValues;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xValues;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

}
