/*
 * Stand-in for the support library's fragment pager adapter: pages are
 * fragments added into the pager through the manager.
 */
package android.support.v4.app;

import android.database.DataSetObservable;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    /** Observers are told to re-read the adapter. */
    public final DataSetObservable mObservable = new DataSetObservable();

    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    /** The page at a position. */
    public abstract Fragment getItem(int position);

    /** Page count. */
    public abstract int getCount();

    /** Page title. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Adds page getItem(position) into the pager, reusing one already added. */
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "page:" + container.getId() + ":" + position;
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            // Commits at once; the library adapter batches its changes into one commit in
            // finishUpdate.
            manager.beginTransaction().add(container.getId(), page, tag).commitAllowingStateLoss();
        }
        return page;
    }
}
