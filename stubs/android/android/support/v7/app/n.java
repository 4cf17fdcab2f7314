/*
 * Stand-in for the support library's AlertDialog.Builder (shortened names); creates the framework
 * AlertDialog m.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class n {

    /** What the dialog is built from. */
    public final Params a = new Params();

    private final Context context;
    private final int theme;

    public n(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    /** Title. */
    public n a(int title) {
        a.title = context.getText(title);
        return this;
    }

    /** Message. */
    public n b(int message) {
        a.message = context.getText(message);
        return this;
    }

    /** Positive button. */
    public n a(int text, DialogInterface.OnClickListener listener) {
        a.positive = context.getText(text);
        a.positiveListener = listener;
        return this;
    }

    /** Negative (Cancel) button. */
    public n a(DialogInterface.OnClickListener listener) {
        a.k = context.getText(android.R.string.cancel);
        a.l = listener;
        return this;
    }

    /** Creates the dialog. */
    public m a() {
        m dialog = new m(context, theme);
        dialog.setTitle(a.title);
        if (a.message != null) {
            dialog.setMessage(a.message);
        }
        if (a.w != null) {
            dialog.setView(a.w);
        } else if (a.v != 0) {
            dialog.setView(View.inflate(context, a.v, null));
        }
        if (a.positive != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.positive, a.positiveListener);
        }
        if (a.k != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a.k, a.l);
        }
        return dialog;
    }

    /** The builder's parameters. */
    public static final class Params {
        /** Custom view. */
        public View w;
        /** Layout id of the custom view, 0 for none. */
        public int v;
        /** Own spacing. */
        public boolean B;
        /** Negative text. */
        public CharSequence k;
        /** Negative listener. */
        public DialogInterface.OnClickListener l;

        CharSequence title;
        CharSequence message;
        CharSequence positive;
        DialogInterface.OnClickListener positiveListener;
    }
}
