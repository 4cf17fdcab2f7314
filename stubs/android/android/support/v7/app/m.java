/*
 * Stand-in for the support library's AlertDialog (shortened name): the framework's AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;

public class m extends AlertDialog {

    m(Context context, int theme) {
        super(context, theme);
    }
}
