/*
 * Stand-in for the support library's fragment manager (shortened names); wraps the framework's
 * android.app.FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class r {

    final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public ab a() {
        return new ab(manager.beginTransaction());
    }

    /** Finds a fragment by tag. */
    public Fragment a(String tag) {
        android.app.Fragment found = manager.findFragmentByTag(tag);
        return found instanceof Fragment ? (Fragment) found : null;
    }

    /** Executes pending transactions. */
    public boolean b() {
        return manager.executePendingTransactions();
    }

    /** Pops the back stack. */
    public void c() {
        manager.popBackStack();
    }

    /** Pops the back stack. */
    public void d() {
        manager.popBackStack();
    }

    /** The fragments it holds. */
    public List<Fragment> e() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
