/*
 * Stand-in for the support library's fragment transaction (shortened names); wraps the
 * framework's android.app.FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class ab {

    private final FragmentTransaction transaction;

    ab(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds. */
    public ab a(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Removes. */
    public ab a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Hides. */
    public ab b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** Shows. */
    public ab c(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Attaches. */
    public ab d(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    /** Standard open transition. */
    public ab a() {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        return this;
    }

    /** Adds to the back stack. */
    public ab b() {
        transaction.addToBackStack(null);
        return this;
    }

    /** Commits. */
    public int c() {
        return transaction.commit();
    }

    /** Commits, allowing state loss. */
    public int d() {
        return transaction.commitAllowingStateLoss();
    }
}
