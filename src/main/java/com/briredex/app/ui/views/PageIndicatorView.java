/*
 * Draws a row of totalPages dots centred in the padded area, with the current page opaque at full
 * size and the others half transparent at 70% radius. onSizeChanged stores the padded content
 * rectangle that onDraw sizes everything from. The page, count and colour setters each trigger a
 * redraw.
 */
package com.briredex.app.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    public static final String TAG = PageIndicatorView.class.getSimpleName();

    private Paint paint;
    private RectF bounds;
    private int currentPage = 0;
    private int totalPages = 3;

    public PageIndicatorView(Context context) {
        super(context);

        initPaint();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float diameter = bounds.height() * 0.4f;
        float radius = diameter * 0.5f;

        // The row width is totalPages dots plus a one-radius gap between neighbours, so centres
        // lie 3 radii apart. E.g. height 50 gives diameter 20 and radius 10; three pages span 80,
        // and in a width of 200 the centres fall at 70, 100 and 130.
        float offset = (diameter + radius) * (float) totalPages - radius;
        float x = (bounds.width() - offset) / 2.0f + bounds.left;
        float y = bounds.centerY();

        x += radius;

        for (int page = 0; page < totalPages; page++) {
            float dotRadius;
            if (page == currentPage) {
                // Alpha is set per dot after the colour, so it overrides any alpha passed to
                // setIndicatorColor. A currentPage outside 0 to totalPages-1 leaves every dot
                // dimmed, and totalPages 0 draws nothing.
                paint.setAlpha(0xFF);
                dotRadius = radius;
            } else {
                paint.setAlpha(0x7F);
                dotRadius = radius * 0.7f;
            }

            canvas.drawCircle(x, y, dotRadius, paint);

            x = x + diameter + radius;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        bounds = new RectF(paddingLeft, paddingTop, paddingLeft + contentWidth, paddingTop + contentHeight);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPosition(int position) {
        currentPage = position;
        invalidate();
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        invalidate();
    }
}
