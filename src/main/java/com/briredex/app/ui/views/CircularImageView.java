/*
 * Shows its image clipped to a circle. Each setImage override turns the new image into a Bitmap
 * and calls updateShader. updateShader wraps the bitmap in a clamped BitmapShader, scales and
 * centres it to cover the view, and sets the circle radius; onDraw then fills that circle with the
 * shader. onSizeChanged reruns updateShader because both the shader matrix and the radius depend
 * on the view size. Only CENTER_CROP is accepted as scale type and adjustViewBounds cannot be
 * enabled; the two setters throw otherwise.
 */
package com.briredex.app.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

final public class CircularImageView extends ImageView {
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF bounds = new RectF();
    private final Paint paint = new Paint();
    private final Matrix shaderMatrix = new Matrix();

    private BitmapShader shader;

    private Bitmap bitmap;

    private int bitmapHeight;
    private int bitmapWidth;

    private float radius;

    /**
     * ready stays false until the constructor body runs, so an updateShader call before then only
     * sets pendingSetup, and the constructor replays it once ready is true.
     */
    private boolean pendingSetup;

    private boolean ready;

    public CircularImageView(Context context) {
        super(context);

        super.setScaleType(DEFAULT_SCALE_TYPE);

        ready = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    /**
     * A BitmapDrawable yields its own bitmap; any other drawable is rendered into a new ARGB_8888
     * bitmap of its intrinsic size. Returns null for a null drawable or when allocation runs out
     * of memory, and updateShader then returns early, leaving the paint's previous shader in
     * place.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // A colour needs no size, and ColorDrawable or any other drawable without an
                // intrinsic size gets a 2x2 bitmap to hold it.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingSetup = true;

            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Reads the current view size, which is 0 by 0 before layout and gives a zero scale and
        // radius; onSizeChanged calls this again once the real size is known.
        bounds.set(0, 0, getWidth(), getHeight());

        radius = Math.min(bounds.height() / 2.0f, bounds.width() / 2.0f);

        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;
        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap is scaled to the
        // view height and centred horizontally, a taller one to the width and centred vertically,
        // so it covers the view. E.g. a 200x100 bitmap in a 100x100 view gives scale 1 and dx -50,
        // cropping 50 px from each side.
        if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
            scale = bounds.height() / (float) bitmapHeight;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + bounds.left, (int) (dy + 0.5f) + bounds.top);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    @Override
    final public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    final protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The circle is centred on the view with a radius of half its shorter side, e.g. 40 in an
        // 80x120 view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }

    @Override
    final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateShader();
    }

    @Override
    final public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and it is not passed on to ImageView.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    final public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The bitmap is kept as given rather than going through getBitmapFromDrawable.
        this.bitmap = bitmap;

        updateShader();
    }

    @Override
    final public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = getBitmapFromDrawable(drawable);

        updateShader();
    }

    @Override
    final public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = getBitmapFromDrawable(getDrawable());

        updateShader();
    }

    @Override
    final public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = getBitmapFromDrawable(getDrawable());

        updateShader();
    }

    @Override
    final public void setScaleType(ScaleType scaleType) {
        // The constructor has already applied the one accepted value, so nothing is forwarded
        // here.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
