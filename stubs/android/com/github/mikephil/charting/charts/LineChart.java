/*
 * Stand-in for the chart library's LineChart: a plain renderer that draws each data set as a
 * polyline in its colour and width over the x labels at the bottom. No animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    /**
     * Neither y axis nor the legend is ever drawn here, though the app may set them up; the
     * library draws both.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private int gridBackground;
    private boolean drawGridBackground;
    private float left;
    private float top;
    private float right;
    private float bottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored, so no description text is drawn, where the library draws it on the chart.
     */
    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Ignored along with the description below: with no data the chart stays blank instead of
     * showing this text.
     */
    public void setNoDataText(String text) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setGridBackgroundColor(int color) {
        gridBackground = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void animateX(int durationMs) {
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - left - right;
        float height = getHeight() - top - bottom;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackground);
            canvas.drawRect(left, top, left + width, top + height, paint);
        }
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        int labels = data.getXVals().size();
        float step = labels > 1 ? width / (labels - 1) : 0;
        float max = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        if (max <= 0) {
            max = 1;
        }
        for (LineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            for (int index = 1; index < set.getEntries().size(); index++) {
                Entry from = set.getEntries().get(index - 1);
                Entry to = set.getEntries().get(index);
                canvas.drawLine(left + from.getXIndex() * step, top + height * (1 - from.getVal() / max),
                        left + to.getXIndex() * step, top + height * (1 - to.getVal() / max), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.textColor);
        paint.setTextSize(xAxis.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int skip = xAxis.labelsToSkip;
        if (skip < 0) {
            // No skip set: leave out enough labels that the drawn ones, a space apart, don't overlap.
            float widest = 0;
            for (String label : data.getXVals()) {
                widest = Math.max(widest, paint.measureText(label + " "));
            }
            skip = step > 0 ? Math.max(0, (int) Math.ceil(widest / step) - 1) : 0;
        }
        for (int label = 0; label < labels; label += skip + 1) {
            canvas.drawText(data.getXVals().get(label), left + label * step, top + height + xAxis.textSize * 2, paint);
        }
    }
}
