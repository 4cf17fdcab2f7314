/*
 * The image fills the layout through rules pinning it to all four parent edges, with CENTER_CROP.
 * The indeterminate ProgressBar is added after it, so it draws above, and uses the same rules
 * inside a 20 px margin. Both children are public fields, so callers work on them directly, and
 * setScaleType forwards to the image. The ready flag is only ever set false here.
 */
package com.briredex.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * This view wraps an ImageView and shows an indeterminate progress bar on top of it.
 */
public class DynamicImageView extends RelativeLayout {
    private final Context context;

    public ProgressBar progressBar;

    public boolean ready;
    public ImageView imageView;

    public DynamicImageView(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Runs before initViews adds the two built-in children, so those are not counted.
        if (getChildCount() > 0) {
            throw sneakyThrow(new Exception("No children allowed!"));
        }

        ready = false;

        initViews();
    }

    private void initViews() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        imageView = new ImageView(context);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imageView);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp2.setMargins(20, 20, 20, 20);

        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(lp2);
        progressBar.setIndeterminate(true);
        addView(progressBar);
    }

    /**
     * Sets the scale type for the image view.
     * @param scaleType The wanted scale type; must not be null.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }

        imageView.setScaleType(scaleType);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked exception. The method never returns; its return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
