/*
 * Draws a gauge: a 320-degree track arc starting at 110 degrees, a coloured arc covering
 * value/scale of it, and the value and its unit as centred text. animateToValue picks a scale that
 * keeps the value within about 10% to 90% of full range. It then either animates value from the
 * last target through DialAnimatorListener or sets it at once. onSizeChanged creates arcBounds and
 * diameter, which onDraw reads, and sets the stroke width. An optional ValueFormatter can replace
 * the shown value and unit.
 */
package com.briredex.app.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briredex.app.ui.format.ValueFormatter;

import java.util.HashMap;

public class DialView extends View {
    private int animationDuration = 1000; // milliseconds

    /**
     * Target of the last animateToValue call; the next animation starts from it.
     */
    private Float animationStart = 0.0f;

    private ValueFormatter formatter;

    private Paint progressPaint;
    public Paint valuePaint;
    public Paint unitPaint;
    private Float diameter;
    private Paint trackPaint;
    
    private String units = "";
    private Float scale = 1.0f;
    /**
     * Package-private so DialAnimatorListener can write each animated frame into it.
     */
    Float value = 0.0f;

    private RectF arcBounds;

    
    public DialView(Context context) {
        super(context);

        initPaints();
    }
    
    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }
    
    public DialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(android.graphics.Color.GREEN);
        progressPaint.setStrokeWidth(15.0f);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(android.graphics.Color.LTGRAY);
        trackPaint.setStrokeWidth(15.0f);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    final public void animateToValue(Float value, boolean animate) {
        Float scale = this.scale;
        // Doubles the scale while the value exceeds 90% of it, then halves it (rounding up, never
        // below 1) while the value is under 10%. E.g. from scale 1, value 5 goes to 2, 4, then 8
        // and stops, drawing 5*320/8 = 200 degrees. Zero or negative values shrink the scale back
        // to 1.
        while (value > scale * 0.9f) {
            scale = (float) Math.floor(scale * 2.0f);
        }
        while (scale > 1.0f && value < scale * 0.1) {
            scale = (float) Math.ceil(scale * 0.5f);
        }
        this.scale = scale;

        if (animate) {
            ValueAnimator animation = ValueAnimator.ofFloat(animationStart, value);
            animation.setDuration(animationDuration);
            animation.addUpdateListener(new DialAnimatorListener(this));
            animation.start();
        } else {
            this.value = value;
            invalidate();
        }

        animationStart = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(arcBounds, 110.0f, 320.0f, false, trackPaint);

        // The sweep is the value's share of scale over the 320-degree arc, capped at the full arc.
        Float progress = this.value * 320.0f / this.scale;
        if (progress > 320.0f) progress = 320.0f;
        else if (progress < 0.0f) progress = 1.0f;

        if (progress > 0.0f) {
            canvas.drawArc(arcBounds, 110.0f, progress, false, progressPaint);
        }

        // Value
        float textHeight = diameter * 0.3f;
        float valueMaxWidth = diameter * 0.6f;
        float x = arcBounds.centerX();
        float y = arcBounds.centerY() + textHeight * 0.2f;
        Float value = this.value;
        String unit = this.units;

        if (formatter != null) {
            // The casts expect a Float under formatted_value and a String under formatted_unit.
            HashMap format = formatter.format(this.value, this.units);
            value = (Float) format.get("formatted_value");
            unit = (String) format.get("formatted_unit");
        }

        String valueText = String.format("%.2f", value);

        float valueTextSize = valueMaxWidth;
        // The size left from the previous frame does not matter, because the measured width grows
        // in proportion to the text size and the ratio cancels it.
        float valueTextWidth = valuePaint.measureText(valueText);
        // Scales the text size so the string fills maxWidth, e.g. size 12 measuring 60 px in a 120
        // px width gives 24, then caps it at textHeight.
        valueTextSize *= (valuePaint.getTextSize() / valueTextWidth);
        valuePaint.setTextSize(Math.min(valueTextSize, textHeight));
        canvas.drawText(valueText, x, y, valuePaint);

        // Units
        float unitMaxWidth = diameter * 0.34f;
        float unitX = arcBounds.centerX();
        float unitY = arcBounds.centerY() + textHeight;
        float unitTextSize = unitMaxWidth;
        // An empty unit measures 0, so the division gives infinity and the size falls to the cap
        // of 60% of textHeight.
        float unitTextWidth = unitPaint.measureText(unit);
        unitTextSize *= (unitPaint.getTextSize() / unitTextWidth);
        unitPaint.setTextSize(Math.min(unitTextSize, textHeight * 0.6f));
        canvas.drawText(unit, unitX, unitY, unitPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // The dial takes 1/1.2 of the shorter content side, centred; e.g. 240x300 without padding
        // gives diameter 200 at offset (20, 50) and a 15 px stroke. The 10% margin on that side
        // exceeds half of the 7.5% stroke, so the ring stays inside the content.
        diameter = (float) (Math.min(contentHeight, contentWidth) / 1.2);

        float x = (contentWidth - diameter) / 2.0f;
        float y = (contentHeight - diameter) / 2.0f;

        arcBounds = new RectF(paddingLeft + x, paddingTop + y, paddingLeft + (x + diameter), paddingTop + (diameter + y));

        float thickness = (float) (diameter * 0.075);

        progressPaint.setStrokeWidth(thickness);
        trackPaint.setStrokeWidth(thickness);
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    /**
     * Takes effect on the next redraw, as does setTrackColor.
     */
    public void setDialColor(int color) {
        progressPaint.setColor(color);
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setTrackColor(int color) {
        this.trackPaint.setColor(color);
    }

    public void setUnits(String units) {
        this.units = units;
        invalidate();
    }

    /**
     * Always animates, starting from the previous target.
     */
    public void setValue(Float value) {
        this.animateToValue(value, true);
    }
}
