/*
 * Stand-in for the support library's AlertDialog: the framework's AlertDialog, made by its Builder.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        /** What the dialog is built from. */
        public final Params P = new Params();

        private final Context context;
        private final int theme;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** Title. */
        public Builder setTitle(int title) {
            P.title = context.getText(title);
            return this;
        }

        /** Message. */
        public Builder setMessage(int message) {
            P.message = context.getText(message);
            return this;
        }

        /** Positive button. */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            P.positive = context.getText(text);
            P.positiveListener = listener;
            return this;
        }

        /** Negative (Cancel) button. */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // The label is always the framework's cancel string; the library's setNegativeButton
            // takes the text as its first argument.
            P.mNegativeButtonText = context.getText(android.R.string.cancel);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            dialog.setTitle(P.title);
            if (P.message != null) {
                dialog.setMessage(P.message);
            }
            if (P.mView != null) {
                // The view is set without reading mViewSpacingSpecified.
                dialog.setView(P.mView);
            } else if (P.mViewLayoutResId != 0) {
                dialog.setView(View.inflate(context, P.mViewLayoutResId, null));
            }
            if (P.positive != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, P.positive, P.positiveListener);
            }
            if (P.mNegativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, P.mNegativeButtonText, P.mNegativeButtonListener);
            }
            return dialog;
        }

        /** The builder's parameters. */
        public static final class Params {
            /** Custom view. */
            public View mView;
            /** Layout id of the custom view, 0 for none. */
            public int mViewLayoutResId;
            /** Own spacing. */
            public boolean mViewSpacingSpecified;
            /** Negative text. */
            public CharSequence mNegativeButtonText;
            /** Negative listener. */
            public DialogInterface.OnClickListener mNegativeButtonListener;

            CharSequence title;
            CharSequence message;
            CharSequence positive;
            DialogInterface.OnClickListener positiveListener;
        }
    }
}
