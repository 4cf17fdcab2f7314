/*
 * Stand-in for the support library's fragment manager; wraps the framework's
 * android.app.FragmentManager.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** Finds a fragment by tag. */
    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment found = manager.findFragmentByTag(tag);
        // A framework fragment under the tag that is not a support Fragment gives null.
        return found instanceof Fragment ? (Fragment) found : null;
    }

    /** Executes pending transactions. */
    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    /** Pops the back stack. */
    public void popBackStack() {
        manager.popBackStack();
    }

    /** The fragments it holds. */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }
}
