/*
 * Stand-in for the support library's LinearLayoutManager: the list stand-in is always vertical.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    /**
     * Ignores the context; the list stays vertical, the library default.
     */
    public LinearLayoutManager(Context context) {
    }
}
