/*
 * Paints a line one density-independent pixel thick along the bottom edge of each attached row
 * except the last, drawn after and above the rows.
 */
package com.briredex.app.ui.views.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briredex.app.R;

/**
 * Draws a thin divider line under every row but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.divider, context.getTheme()));
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {
        // The loop stops one short of getChildCount, which counts only attached views, so the last
        // attached row gets no line.
        for (int index = 0; index < parent.getChildCount() - 1; index++) {
            View row = parent.getChildAt(index);
            canvas.drawLine(row.getLeft(), row.getBottom(), row.getRight(), row.getBottom(), paint);
        }
    }
}
