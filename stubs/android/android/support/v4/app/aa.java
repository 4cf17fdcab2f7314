/*
 * Stand-in for the support library's fragment pager adapter (shortened names): pages are
 * fragments added into the pager through the manager.
 */
package android.support.v4.app;

import android.database.DataSetObservable;
import android.view.ViewGroup;

public abstract class aa {

    /** Observers are told to re-read the adapter. */
    public final DataSetObservable a_3 = new DataSetObservable();

    private final r manager;

    public aa(r manager) {
        this.manager = manager;
    }

    /** The page at a position. */
    public abstract Fragment a(int position);

    /** Page count. */
    public abstract int c();

    /** Page title. */
    public CharSequence b(int position) {
        return null;
    }

    /** Adds page a(position) into the pager, reusing one already added. */
    public Object a(ViewGroup container, int position) {
        String tag = "page:" + container.getId() + ":" + position;
        Fragment page = manager.a(tag);
        if (page == null) {
            page = a(position);
            manager.a().a(container.getId(), page, tag).d();
        }
        return page;
    }
}
