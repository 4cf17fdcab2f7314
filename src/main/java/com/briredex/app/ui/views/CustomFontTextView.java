/*
 * Text view that applies a TrueType font from the app assets named by the customFont layout
 * attribute, choosing the bold or regular file of that family.
 */
package com.briredex.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briredex.app.R;

public class CustomFontTextView extends TextView {

    private static final String TAG = CustomFontTextView.class.getSimpleName();

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        // Null when the layout does not set it.
        String font = a.getString(R.styleable.CustomFontTextView_customFont);
        a.recycle();

        loadFont(font, context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        String font = a.getString(R.styleable.CustomFontTextView_customFont);
        a.recycle();

        loadFont(font, context);
    }



    private void loadFont(String font, Context context) {
        // When loading the asset throws, the exception is caught and the typeface set by the
        // layout stays.
        try {
            if (font != null) {
                String fontName;
                // getTypeface() reflects what the TextView constructor applied from the layout, so
                // bold text uses the -Bold file; e.g. customFont Sans on bold text loads
                // fonts/Sans-Bold.ttf.
                if (getTypeface() != null && getTypeface().isBold()) {
                    fontName = font + "-Bold";
                } else {
                    fontName = font + "-Regular";
                }

                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");

                setTypeface(tf);
            }
        } catch (Exception e) {
        }
    }
}
