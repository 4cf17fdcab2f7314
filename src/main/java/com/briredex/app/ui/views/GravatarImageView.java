/*
 * Stacks a circular avatar filling the layout under an indeterminate ProgressBar inset by 10 px,
 * both pinned to all four parent edges and exposed as public fields. The avatar starts with the
 * almost_black colour resource as its image, and ready is set false once both children exist.
 */
package com.briredex.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briredex.app.R;

public class GravatarImageView extends RelativeLayout {
    private final Context context;

    public boolean ready;

    public CircularImageView avatarView;
    public ProgressBar progressBar;

    public GravatarImageView(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    public GravatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Runs before initViews adds the two built-in children, so those are not counted.
        if (getChildCount() > 0) {
            throw sneakyThrow(new Exception("No children allowed!"));
        }

        initViews();
    }

    private void initViews() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        avatarView = new CircularImageView(context);
        avatarView.setLayoutParams(lp);
        // CENTER_CROP is the only value CircularImageView accepts; any other would throw.
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // If this resolves to a ColorDrawable, CircularImageView draws it through a 2x2 bitmap.
        avatarView.setImageResource(R.color.almost_black);

        addView(avatarView);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp2.setMargins(10, 10, 10, 10);

        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(lp2);
        progressBar.setIndeterminate(true);
        addView(progressBar);

        ready = false;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable pass, and callers write throw sneakyThrow(...) to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
