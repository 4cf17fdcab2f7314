/*
 * Stand-in for the design library's tab (shortened names): a custom view or a title, and its
 * position.
 */
package android.support.design.widget;

import android.view.View;

public class ag {

    /** Position. */
    public int d = -1;

    final TabLayout parent;
    View custom;
    CharSequence text;

    ag(TabLayout parent) {
        this.parent = parent;
    }

    /** Sets a custom view. */
    public ag a(View view) {
        custom = view;
        return this;
    }

    /** Selects this tab; selecting the selected tab fires nothing. */
    public void a() {
        parent.select(this, true);
    }
}
